/*
 * Handles theme requests that arrive as JSON messages. Each handler validates the message with a
 * Play JSON reader, calls ThemeDao, and LayerDao for layer links, then returns a JSON string. Bad
 * input and failed lookups come back as objects such as {"error":400} instead of exceptions.
 * insertAquaDBThemes works on its own: it fetches themes over HTTP from the configured themes.url
 * and stores each one. Create and update both read a theme with an optional layer list and assign
 * the layers only after the theme write.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.{LayerDao, ThemeDao}
import domain.input.ThemeInput.{idRead, themeLayersReads}
import domain.output.ThemeOutput.{userIdRead, userRead}
import domain.{Theme, ThemeAquaDB}
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}
import play.api.libs.ws.WSClient
import play.api.Configuration

import scala.concurrent.duration.DurationInt
import scala.concurrent.Await

@Singleton
class ThemeController @Inject() (themeDao : ThemeDao,
                                 layerDao : LayerDao,
                                 logUtil: LogUtil,
                                 ws:WSClient,
                                 config: Configuration){

  def insertAquaDBThemes(): Unit = {
    val url = config.get[String]("themes.url")
    logUtil.info("Calling AquaDB to get themes")
    // Await blocks the calling thread for up to five minutes. A failed or timed-out request makes
    // Await.result throw, and this method does not catch it.
    val response = Await.result(ws.url(url).withRequestTimeout(5 minutes).get(), 5 minutes)
    response.status match {
      case 200 =>
        logUtil.info("Creating AquaDB themes")
        val themesAquaDB = ThemeAquaDB.toSeqThemeAquaDB(response.body)
        // Themes are converted and stored one at a time, in the order the response lists them.
        themesAquaDB.foreach(t => {
          val theme = Theme.toTheme(t)
          themeDao.createTheme(theme)
        })
        logUtil.info("AquaDB themes created")
      case status =>
        logUtil.error(s"Unable to get AquaDB themes. Status : $status, Error : ${response.body}")
    }
  }

  def getThemes(message:JsValue):String = {
    val themesDB = themeDao.getThemes
    Json.toJson(themesDB).toString
  }

  def getTheme(message:JsValue): String = {
    // Theme.idRead yields an Option. A missing id returns 401 below, while an id with no stored
    // theme returns 404.
    message.validate(Theme.idRead).fold(
      error => {
        logUtil.error(s"Can't get theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        read match {
          case Some(id) => val themeDB = themeDao.getTheme(id)
            themeDB match {
              case Some(theme) => Json.toJson(theme).toString
              case _ => Json.obj("error" -> 404).toString
            }
          case _ => Json.obj("error" -> 401).toString
        }
      }
    )
  }

  def getThemesAuthorizations(message:JsValue):String = {
    message.validate(userRead).fold(
      error => {
        logUtil.error(s"Can't get themes authorizations :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val authorizedThemes = themeDao.getThemesAuthorizations(read)
        // A user with no authorized themes gets every theme back, not an empty list.
        if(authorizedThemes.isEmpty) Json.toJson(themeDao.getThemes).toString()
        else Json.toJson(authorizedThemes).toString()
      }
    )
  }

  def getThemeAuthorizations(message:JsValue): String = {
    message.validate(userIdRead).fold(
      error => {
        logUtil.error(s"Can't get theme authorizations :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        // userIdRead yields a pair, and its two parts are passed to the DAO positionally.
        val themeAuthorizations = themeDao.getThemeAuthorizations(read._1,read._2)
        themeAuthorizations match {
          case Some(themeAuth) => val themeOutput = domain.output.ThemeOutput.toThemeOutputInit(themeAuth)
            Json.toJson(themeOutput).toString()
          case _ => Json.obj("error" -> 404).toString
        }
      }
    )
  }

  def updateTheme(message: JsValue): String = {
    message.validate(themeLayersReads).fold(
      error => {
        logUtil.error(s"Can't update theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val theme = read._1
        // A missing layer list becomes empty, so assignLayers still runs, with no layers.
        val layers = read._2.getOrElse(Seq())
        theme.id match {
          // Only an existing theme is updated. A missing id and an unknown id both return 401, and
          // "insert" is always 0 here.
          case Some(id) => themeDao.getTheme(id) match {
            case Some(_) => val themeToUpdate = Theme.toTheme(theme)
              val res = themeDao.updateTheme(themeToUpdate)
              layerDao.assignLayers(id,layers)
              Json.obj("update" -> res, "insert" -> 0, "id"->id).toString
            case _ => Json.obj("error" -> 401).toString
          }
          case _ => Json.obj("error" -> 401).toString
        }
      }
    )
  }

  def deleteTheme(message:JsValue):String = {
    message.validate(idRead).fold(
      error => {
        logUtil.error(s"Can't delete theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      id => {
        // No existence check is made first, so the reply carries whatever count deleteTheme
        // returns.
        val res = themeDao.deleteTheme(id)
        Json.obj("update"->res,"insert"->0).toString
      })
  }

  def createTheme(message: JsValue):String = {
    message.validate(themeLayersReads).fold(
      error => {
        logUtil.error(s"Can't get theme :\n${JsError.toJson(error).toString()}")
        Json.obj("error" -> 400).toString
      },
      read => {
        val themeInput = read._1
        val layers = read._2.getOrElse(Seq())
        val theme = Theme.toTheme(themeInput)
        // Existence is checked only when the input carries an id. A theme without one always goes
        // on to creation.
        val existing = themeInput.id match {
          case Some(id) => themeDao.getTheme(id)
          case _ => None
        }
        existing match {
          case Some(_) => Json.obj("error" -> 401).toString
          case None => themeDao.createTheme(theme) match {
            case None => Json.obj("error" -> 500).toString
            case Some(theme) =>
              // This relies on the DAO returning the created theme with its id set. If id were
              // None, get would throw.
              layerDao.assignLayers(theme.id.get, layers)
              Json.toJson(theme).toString
          }
        }
      }
    )
  }
}
