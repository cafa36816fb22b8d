/*
 * Maps a layer-to-theme link between SQL rows and JSON; input keyed by the column names idcouche
 * and idtheme is read only as an id/theme pair, while camelCase keys serve full reads and writes.
 */
package domain

import anorm._
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class LayerTheme(
  layerId: Int,
  themeId: Option[Int],
  order: Option[Int]
)

object LayerTheme {
  val idRead: Reads[Int] = (JsPath \ "idcouche").read[Int]
  val themeRead: Reads[Option[Int]] = (JsPath \ "idtheme").readNullable[Int]
  /**
   * Input {"idcouche": 3} yields (3, None); a missing idcouche makes the read fail.
   */
  val layerIdThemeRead: Reads[(Int, Option[Int])] = (idRead and themeRead).tupled

  implicit val parser: RowParser[LayerTheme] = {
    SqlParser.get[Int]("idcouche") ~
    SqlParser.get[Option[Int]]("idtheme") ~
    SqlParser.get[Option[Int]]("ordre") map {
      case layerId ~ themeId ~ order => LayerTheme(layerId, themeId, order)
    }
  }

  implicit val layerTheme: Writes[LayerTheme] = new Writes[LayerTheme] {
    // Absent optional fields are dropped rather than written as null, so LayerTheme(3, None, None)
    // becomes {"layerId": 3}.
    def writes(obj: LayerTheme) = JsObject(Seq(
      "layerId" -> Json.toJson(obj.layerId),
      "themeId" -> Json.toJson(obj.themeId),
      "order"  -> Json.toJson(obj.order)
    ).filterNot(_._2 == JsNull))
  }

  implicit val layerThemeReads: Reads[LayerTheme] = (
    (JsPath \ "layerId").read[Int] and
    (JsPath \ "themeId").readNullable[Int] and
    (JsPath \ "order").readNullable[Int]
  )(LayerTheme.apply _)
}
