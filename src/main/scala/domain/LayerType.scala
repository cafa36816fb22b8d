/*
 * Models a layer type with a JSON reader over the keys code, name and description, plus a JSON
 * writer derived from the case class fields.
 */
package domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import play.api.libs.json._

import play.api.libs.functional.syntax._

case class LayerType(code: Int, name: String, description: String)

object LayerType {
  /**
   * Reads only the integer under the key "type", not "code", so it fits a different JSON shape
   * than layerTypeRead.
   */
  val typeRead: Reads[Int] = (__ \ "type").read[Int]
  implicit val layerTypeRead: Reads[LayerType] = (
        (__ \ "code").read[Int] and
        (__ \ "name").read[String] and
        (__ \ "description").read[String]
    )(LayerType.apply _)

  implicit val layerTypeWrites: Writes[LayerType] = Jsonx.formatCaseClass[LayerType]
}
