/*
 * Turns a message whose "data" field holds Base64 text into KML export content by decoding it,
 * reading it as a list of KMLExport entries and passing them to KMLExportUtils.getContent. A
 * missing field or data that fails validation is logged and answered with a JSON error object
 * carrying code 204.
 */
package controllers

import javax.inject.Inject

import _root_.utils.KMLExportUtils
import domain.KMLExport
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json._

class KMLExportController @Inject()(logUtil: LogUtil) {

  /**
   * Fails when "data" is absent or is not a JSON string.
   */
  val readEncodeData: Reads[String] = (JsPath \ "data").read[String]

  def getKMLExport(message: JsValue): String = {
    // Both branches return a String, so callers always get text, whether content or an error
    // object.
    message.validate(readEncodeData).fold(
      error => {
        val errorMessage = "Sent data must be an encoded String\n"
        logUtil.error(errorMessage + JsError.toJson(error).toString())
        Json.obj("error" -> 204, "message" -> errorMessage).toString()
      },
      encodedString => {
        // The payload is a Base64-encoded JSON array of stations
        val decodeString = new String(java.util.Base64.getMimeDecoder.decode(encodedString))
        // Text that is not JSON parses as JsNull, so it reaches the error branch too.
        scala.util.Try(Json.parse(decodeString)).getOrElse(JsNull).validate[Seq[KMLExport]].fold(
          error => {
            val errorMessage = "Error with sent data validation\n"
            logUtil.error(errorMessage + JsError.toJson(error).toString())
            // Same error code as the missing-field case; only the message tells the two failures
            // apart.
            Json.obj("error" -> 204, "message" -> errorMessage).toString()
          },
          stationList => KMLExportUtils.getContent(logUtil, stationList)
        )
      }
    )
  }
}
