/*
 * Converts ThemeLayer to and from JSON through the implicit Jsonx format, and builds it from
 * database rows through an Anorm parser that maps differently named columns onto the fields.
 */
package domain

import anorm.{RowParser, ~}
import anorm.SqlParser._
import play.api.libs.functional.syntax._
import play.api.libs.json._
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx

case class ThemeLayer(id: Option[Int], name: String, typeLayer: Int, url: Option[String], layer: Option[String], theme: Option[Long], projection: Option[String] = None)
object ThemeLayer {
  /**
   * Being implicit, this format is picked up wherever a Format[ThemeLayer] is required; the
   * separate read below is not implicit and must be passed explicitly.
   */
  implicit val format: Format[ThemeLayer] = Jsonx.formatCaseClass[ThemeLayer]

  // Deserialization from API
  val read: Reads[ThemeLayer] = (
    (JsPath \ "id").readNullable[Int] and
    (JsPath \ "name").read[String] and
    (JsPath \ "typeLayer").read[Int] and
    (JsPath \ "url").readNullable[String] and
    (JsPath \ "layer").readNullable[String] and
    (JsPath \ "theme").readNullable[Long] and
    (JsPath \ "projection").readNullable[String]
  )(ThemeLayer.apply _)

  // Parsing from DB rows
  implicit val parser: RowParser[ThemeLayer] = {
     // Column names differ from field names, for example nom becomes name and idtheme becomes
     // theme.
     get[Option[Int]]("id") ~
     get[String]("nom") ~
     get[Int]("typecouche") ~
     get[Option[String]]("lien") ~
     get[Option[String]]("codecouches") ~
     get[Option[Long]]("idtheme") ~
     get[Option[String]]("projection") map {
      // The pattern binds values positionally, so its order must match the get chain above.
      case id ~ name ~ typeLayer ~ url ~ layer ~ theme ~ projection => ThemeLayer(id, name, typeLayer, url, layer, theme, projection)
     }
  }
}
