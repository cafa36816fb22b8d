/*
 * Models a layer record and converts it between JSON and database rows: an implicit Jsonx-derived
 * Writes serialises it, separate Reads decode single fields or a whole Layer, and an Anorm
 * RowParser builds it from query results.
 */
package domain

import anorm._
import anorm.SqlParser._
import play.api.libs.json.{JsPath, Reads, Writes}
import play.api.libs.functional.syntax._

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

case class Layer (id: Int, name: String, typeLayer: Int, url: String, layer: Option[String], projection: Option[String] = None)

object Layer {
  implicit val layerWrites: Writes[Layer] = Jsonx.formatCaseClass[Layer]

  val idRead: Reads[Int] =
  	(JsPath \ "id").read[Int]

  val urlRead: Reads[String] =
  	(JsPath \ "url").read[String]

  val nameRead: Reads[String] =
      (JsPath \ "name").read[String]

  val codeLayerRead: Reads[String] =
  	(JsPath \ "layer").read[String]

  val typeRead: Reads[LayerType] =
      (JsPath \ "type").read[LayerType](LayerType.layerTypeRead)

  /**
   * Reads the type from key "typeLayer" as a plain Int, unlike typeRead's "type"; a missing or
   * null "layer" or "projection" becomes None.
   */
  val layerRead: Reads[Layer] = (
  	(JsPath \ "id").read[Int] and
    (JsPath \ "name").read[String] and
  	(JsPath \ "typeLayer").read[Int] and
    (JsPath \ "url").read[String] and
    (JsPath \ "layer").readNullable[String] and
    (JsPath \ "projection").readNullable[String]
  )(Layer.apply _)

  // Maps database columns to a Layer
  implicit val parser: RowParser[Layer] = {
    // The nullable columns "codecouches" and "projection" map to Option, so SQL NULL yields None
    // rather than a parse failure.
    get[Int]("id") ~
    get[String]("nom") ~
    get[Int]("typecouche") ~
    get[String]("lien") ~
    get[Option[String]]("codecouches") ~
    get[Option[String]]("projection") map {
      case id ~ name ~ typeLayer ~ url ~ layer ~ projection => Layer(id, name, typeLayer, url, layer, projection)
    }
  }
}
