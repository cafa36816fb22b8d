/*
 * Checks the KML export RPC end to end. Each request base64-encodes a JSON array of stations into
 * the data field of a JSON object and sends it through Service.call. The reply is then read either
 * as an XML document or as an error object.
 */
package jobs

import java.util.Base64

import fr.aquasys.rabbitmq.api.LayerRouting.LAYER_KML_EXPORT
import jobs.Service._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json

class KMLExportTest {
  private def export(stations: String): String =
    // The stations are encoded from their UTF-8 bytes, so the request carries them as one base64
    // string rather than as nested JSON.
    call(LAYER_KML_EXPORT, Json.obj("data" -> Base64.getEncoder.encodeToString(stations.getBytes("UTF-8"))).toString)

  @Test def exportStationsAsKML(): Unit = {
    val kml = scala.xml.XML.loadString(export(
      """[{"code":"S1","city":"Nantes","name":"Station 1","location":"Quai","stationType":"piezo","x":-1.5,"y":47.25,"projection":4326,"marker":"m"},
        | {"code":"S2","city":"Angers","name":"Station 2","stationType":"hydro","x":-0.5,"y":47.5,"projection":4326,"startDate":"2020-01-01","marker":"m"}]""".stripMargin))
    val placemarks = kml \\ "Placemark"
    assertEquals(Seq("S1", "S2"), placemarks.map(p => (p \ "name").text))
    assertEquals(Seq("-1.5,47.25", "-0.5,47.5"), placemarks.map(p => (p \\ "coordinates").text))
    // The first station has no startDate but still carries ten SimpleData entries, matching the
    // ten SimpleField declarations checked below.
    assertEquals(10, (placemarks.head \\ "SimpleData").size)
    assertEquals("2020-01-01", (placemarks(1) \\ "SimpleData").find(d => (d \ "@name").text == "Date de d\u00e9but").get.text)
    assertEquals(10, (kml \\ "SimpleField").size)
  }

  @Test def dataThatIsNotAStringOrStationsThatDoNotValidateAnswer204(): Unit = {
    assertEquals(204, (json(LAYER_KML_EXPORT, """{"data":5}""") \ "error").as[Int])
    // A station with only a code gets the same 204 error as a data field that is a number rather
    // than a string.
    assertEquals(204, (Json.parse(export("""[{"code":"S1"}]""")) \ "error").as[Int])
  }
}
