/*
 * Builds a KML 2.2 XML string from a list of station exports. getContent creates the DOM with a
 * kml root and a Document element. getSchema declares one typed SimpleField per export attribute,
 * and getFolder adds a Folder holding one Placemark per station through addPlacemark. Each
 * Placemark's SimpleData entries point back to that schema by its id. addElement is the shared
 * helper for named child elements, and the finished DOM is serialized as indented UTF-8 text.
 */
package utils

import java.io.StringWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.apache.commons.lang3.StringUtils
import org.w3c.dom.{Document, Element}
import domain.KMLExport
import fr.aquasys.rabbitmq.util.LogUtil

object KMLExportUtils {

  def getContent(logUtil: LogUtil, stationList: Seq[KMLExport]): String = {
    val docFactory = DocumentBuilderFactory.newInstance
    val docBuilder = docFactory.newDocumentBuilder()
    val document = docBuilder.newDocument()

    val kmlElement = document.createElement("kml")
    kmlElement.setAttribute("xmlns", "http://www.opengis.net/kml/2.2")
    document.appendChild(kmlElement)

    val rootElement = document.createElement("Document")
    kmlElement.appendChild(rootElement)

    // The Schema is appended before the Folder, so it comes first inside Document, ahead of the
    // placemarks that reference it.
    KMLExportUtils.getSchema(document, rootElement)

    KMLExportUtils.getFolder(document, rootElement, stationList)

    val transformerFactory = javax.xml.transform.TransformerFactory.newInstance()
    val transformer = transformerFactory.newTransformer()
    transformer.setOutputProperty(javax.xml.transform.OutputKeys.METHOD, "xml")
    transformer.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8")
    transformer.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes")

    val writer = new StringWriter()
    transformer.transform(new DOMSource(document), new StreamResult(writer))

    // Returns the serialized text, or "" when the buffer is empty.
    Option(writer.getBuffer.toString).filter(StringUtils.isNotEmpty).getOrElse("")
  }

  def getSchema(document: Document, parentElement: Element): Unit = {
    val rootElement = document.createElement("Schema")
    rootElement.setAttribute("name", "export KML")
    rootElement.setAttribute("id", "export KML")
    parentElement.appendChild(rootElement)
    // Declares X and Y as float, Projection as int and every other attribute name as string. map
    // is used only for its side effect of appending fields.
    KMLExport.getAttributeNames.map(name => name match {
      case "X" => KMLExportUtils.addElement(document, rootElement, "SimpleField", name, Some("float"), None)
      case "Y" => KMLExportUtils.addElement(document, rootElement, "SimpleField", name, Some("float"), None)
      case "Projection" => KMLExportUtils.addElement(document, rootElement, "SimpleField", name, Some("int"), None)
      case _ => KMLExportUtils.addElement(document, rootElement, "SimpleField", name, Some("string"), None)
    })
  }

  def getFolder(document: Document, parentElement: Element, stationList: Seq[KMLExport]): Unit = {
    val folderElement = document.createElement("Folder")
    val nameElement = document.createElement("name")
    nameElement.appendChild(document.createTextNode("export KML"))
    folderElement.appendChild(nameElement)
    // Placemarks are added in stationList order; an empty list still yields a Folder containing
    // only its name.
    stationList.map(station => addPlacemark(document, folderElement, station))
    parentElement.appendChild(folderElement)
  }

  /**
   * The type attribute is set only when elementType is defined, and a text child is added only
   * when elementContent is defined. Schema fields pass only a type, and SimpleData entries pass
   * only content.
   */
  def addElement(document: Document, parentElement: Element, elementName: String, elementAttributeName: String,
                 elementType: Option[String], elementContent: Option[String]): Unit = {
    val newElement = document.createElement(elementName)
    newElement.setAttribute("name", elementAttributeName)
    if (elementType.isDefined)
      newElement.setAttribute("type", elementType.get)
    if (elementContent.isDefined)
      newElement.appendChild(document.createTextNode(elementContent.get))
    parentElement.appendChild(newElement)
  }

  def addPlacemark(document: Document, parentElement: Element, station: KMLExport): Unit = {
    val placemarkElement = document.createElement("Placemark")
    val placemarkNameElement = document.createElement("name")
    placemarkNameElement.appendChild(document.createTextNode(station.code))
    placemarkElement.appendChild(placemarkNameElement)
    val extendedDataElement = document.createElement("ExtendedData")
    val schemaDataElement = document.createElement("SchemaData")
    // "#export KML" must match the Schema id set in getSchema, or the data no longer links to its
    // field declarations.
    schemaDataElement.setAttribute("schemaUrl", "#export KML")
    station.getValues.map {
      case (name, value) => KMLExportUtils.addElement(document, schemaDataElement, "SimpleData", name, None, Some(value))
    }
    extendedDataElement.appendChild(schemaDataElement)
    placemarkElement.appendChild(extendedDataElement)
    val pointElement = document.createElement("Point")
    val coordinatesElement = document.createElement("coordinates")
    // Writes longitude-style "x,y" with no altitude, e.g. x=2.35 and y=48.85 give "2.35,48.85".
    coordinatesElement.appendChild(document.createTextNode(s"${station.x},${station.y}"))
    pointElement.appendChild(coordinatesElement)
    placemarkElement.appendChild(pointElement)
    parentElement.appendChild(placemarkElement)
  }
}
