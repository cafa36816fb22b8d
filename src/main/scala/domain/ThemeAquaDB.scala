/*
 * Converts theme records between JSON and a case class, reading snake_case input keys and writing
 * keys named after the case class fields.
 */
package domain

import play.api.libs.json._
import play.api.libs.functional.syntax._

case class ThemeAquaDB(id: Int, color: Option[String], disable: Option[Boolean], picture: Option[String],
                       themeOrder: Option[Int], title: String, familyId: Option[Int])

object ThemeAquaDB {

  import ai.x.play.json.Encoders.encoder
  import ai.x.play.json.Jsonx

  implicit val themeAquaDB: Writes[ThemeAquaDB] = Jsonx.formatCaseClass[ThemeAquaDB]

  // reads the snake_case keys (theme_order, family_id) of the incoming json
  implicit val themeAquaDBReads: Reads[ThemeAquaDB] = (
    (JsPath \ "id").read[Int] and
      (JsPath \ "color").readNullable[String] and
      (JsPath \ "disable").readNullable[Boolean] and
      (JsPath \ "picture").readNullable[String] and
      (JsPath \ "theme_order").readNullable[Int] and
      (JsPath \ "title").read[String] and
      (JsPath \ "family_id").readNullable[Int]
    ) (ThemeAquaDB.apply _)

  def toSeqThemeAquaDB(jsonString: String): Seq[ThemeAquaDB] = {
    val json = Json.parse(jsonString)
    // Input that isn't an array, or any element missing an integer id or string title, makes the
    // whole list fail.
    val result = json.validate[Seq[ThemeAquaDB]]

    result match {
      case s: JsSuccess[Seq[ThemeAquaDB]] => {
        s.get
      }
      // Validation errors are dropped and callers get an empty Seq, while malformed JSON text
      // throws from Json.parse instead.
      case e: JsError => {
        Seq()
      }
    }
  }
}
