/*
 * Declares theme data access, including per-user authorization lookups, with AnormThemeDao as
 * Guice's default implementation. createTheme returns an Option, while the other writes return an
 * Int.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormThemeDao
import domain.Theme
import domain.output.ThemeOutput

/**
  * Theme Data accessor
  *
  */
@ImplementedBy(classOf[AnormThemeDao])
trait ThemeDao {

  /**
    * Get themes data
    */

  def getThemes() : Seq[Theme]
  def getTheme(id: Int) : Option[Theme]
  def getThemesAuthorizations(user: String) : Seq[Theme]
  def getThemeAuthorizations(id: Option[Int], user: String) : Option[ThemeOutput]

  def updateTheme(theme: Theme) : Int
  def createTheme(theme: Theme) : Option[Theme]
  def deleteTheme(id: Int) : Int
}
