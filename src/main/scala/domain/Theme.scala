/*
 * Theme values are built from a database row through the implicit parser, from JSON through
 * themeReads, or by converting ThemeAquaDB and ThemeInput records.
 */
package domain

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.RowParser
import anorm.SqlParser.get
import anorm.~
import domain.input.ThemeInput
import play.api.libs.json.Reads._
import play.api.libs.json._
import play.api.libs.functional.syntax._

case class Theme (id: Option[Int], color: Option[String], themeOrder: Option[Int], name: String, isAquaDBTheme: Boolean = false)

object Theme{
  /**
   * The AquaDB conversion always sets the flag to true and takes the name from title, while the
   * ThemeInput overload keeps the default false.
   */
  def toTheme(themeAquaDB: ThemeAquaDB): Theme = new Theme(Option(themeAquaDB.id), themeAquaDB.color, themeAquaDB.themeOrder, themeAquaDB.title, true)
  def toTheme(themeInput: ThemeInput): Theme = new Theme(themeInput.id, themeInput.color, themeInput.themeOrder, themeInput.name)

  implicit val parser: RowParser[Theme] = {
    // The couleur, ordre, nom and themeaquadb columns fill color, themeOrder, name and
    // isAquaDBTheme, in constructor order.
    get[Option[Int]]("id") ~
      get[Option[String]]("couleur") ~
      get[Option[Int]]("ordre") ~
      get[String]("nom") ~
      get[Boolean]("themeaquadb") map {
      case id ~ color ~ themeOrder ~ name ~ isAquaDBTheme => Theme(id, color, themeOrder, name, isAquaDBTheme)
    }
  }

  val idRead: Reads[Option[Int]] = (JsPath \ "id").readNullable[Int]
  /**
   * A JSON object without the isAquaDBTheme key fails to read instead of taking the constructor
   * default, while absent id, color or themeOrder become None.
   */
  implicit val themeReads: Reads[Theme] = (
    (JsPath \ "id").readNullable[Int] and
      (JsPath \ "color").readNullable[String] and
      (JsPath \ "themeOrder").readNullable[Int] and
      (JsPath \ "name").read[String] and
      (JsPath \ "isAquaDBTheme").read[Boolean]
    ) (Theme.apply _)

  implicit val theme: Writes[Theme] = Jsonx.formatCaseClass[Theme]
}
