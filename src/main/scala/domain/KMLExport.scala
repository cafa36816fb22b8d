/*
 * Holds one station record decoded from JSON and turns it into labelled attribute pairs for
 * export. The Reads decodes eleven fields. getValues yields the same ten labels that
 * getAttributeNames lists, in the same order, and leaves marker out.
 */
package domain

import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads}
import play.api.libs.json.Reads._

case class KMLExport(code: String,
                     city: String,
                     name: String,
                     location: Option[String],
                     stationType: String,
                     x: Float,
                     y: Float,
                     projection: Int,
                     startDate: Option[String],
                     endDate: Option[String],
                     marker: String) {

  /**
   * Absent optional fields become empty strings, so every record yields exactly ten pairs. x and y
   * use Float.toString, so 2.5f gives "2.5".
   */
  def getValues =
    Seq(("Code", code),
      ("Commune", city),
      ("Nom", name),
      ("Localisation", location.getOrElse("")),
      ("Type de station", stationType),
      ("X", x.toString),
      ("Y", y.toString),
      ("Projection", projection.toString),
      ("Date de d\u00e9but", startDate.getOrElse("")),
      ("Date de fin", endDate.getOrElse("")))


}

object KMLExport {

  def getAttributeNames =
    Seq("Code",
      "Commune",
      "Nom",
      "Localisation",
      "Type de station",
      "X",
      "Y",
      "Projection",
      "Date de d\u00e9but",
      "Date de fin")

  /**
   * location, startDate and endDate may be missing or null and then decode to None. Every other
   * key is required, so if one is missing the read fails.
   */
  implicit val jsonFormat: Reads[KMLExport] = (
    (JsPath \ "code").read[String] and
      (JsPath \ "city").read[String] and
      (JsPath \ "name").read[String] and
      (JsPath \ "location").readNullable[String] and
      (JsPath \ "stationType").read[String] and
      (JsPath \ "x").read[Float] and
      (JsPath \ "y").read[Float] and
      (JsPath \ "projection").read[Int] and
      (JsPath \ "startDate").readNullable[String] and
      (JsPath \ "endDate").readNullable[String] and
      (JsPath \ "marker").read[String]
  )(KMLExport.apply _)

}
