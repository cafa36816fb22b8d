/*
 * Builds ThemeInput values from three sources: a database row read through the Anorm parser, a
 * ThemeAquaDB value, and JSON that may also carry a list of layers. The Writes turns a ThemeInput
 * back into JSON.
 */
package domain.input

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.~
import domain.{ThemeAquaDB, ThemeLayer}
import play.api.libs.functional.syntax._
import play.api.libs.json._

case class ThemeInput(
                       id: Option[Int] = None,
                       color: Option[String],
                       themeOrder: Option[Int],
                       name: String
                     )

object ThemeInput {
  /**
   * The source's title becomes name, and its id is wrapped in an Option.
   */
  def toThemeInput(themeAquaDB: ThemeAquaDB) =
    new ThemeInput(
      id = Option(themeAquaDB.id),
      color = themeAquaDB.color,
      themeOrder = themeAquaDB.themeOrder,
      name = themeAquaDB.title
    )

  /**
   * Maps the columns couleur, ordre and nom to color, themeOrder and name; a null id, couleur or
   * ordre gives None.
   */
  implicit val parser = {
      get[Option[Int]]("id") ~
      get[Option[String]]("couleur") ~
      get[Option[Int]]("ordre") ~
      get[String]("nom") map {
      case id ~ color ~ themeOrder ~ name =>
        new ThemeInput(id, color, themeOrder, name)
    }
  }

  implicit val themeReads: Reads[ThemeInput] = (
      (JsPath \ "id").readNullable[Int] and
        (JsPath \ "color").readNullable[String] and
        (JsPath \ "themeOrder").readNullable[Int] and
        (JsPath \ "name").read[String]
    ) (ThemeInput.apply _)

  /**
   * Reads the same JSON object twice: once as the theme itself and once for its layers field,
   * which gives None when absent or null.
   */
  implicit val themeLayersReads: Reads[(ThemeInput, Option[Seq[ThemeLayer]])] = (
      JsPath.read(themeReads) and
      (JsPath \ "layers").readNullable[Seq[ThemeLayer]]
  ).tupled

  /**
   * This Reads is not implicit, so it must be passed explicitly, and it fails when id is missing.
   */
  val idRead: Reads[Int] = (JsPath \ "id").read[Int]

  implicit val themeInput: Writes[ThemeInput] = Jsonx.formatCaseClass[ThemeInput]
}
