/*
 * Answers JSON messages about layer–theme links, each a layer id, theme id and order, by
 * validating the message with a LayerTheme reader, calling LayerThemeDao and returning a JSON
 * string. Failures come back as an object with an "error" code rather than an exception: 400 for
 * unreadable read requests, 404 for an absent link, 401 for unreadable writes or a write that
 * conflicts with what exists. Each write first checks for the link with get and then writes in a
 * separate DAO call.
 */
package controllers

import javax.inject.{Inject, Singleton}

import dao.itf.{LayerDao, LayerThemeDao}
import domain.output.LayerThemeOutput
import domain.LayerTheme
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import play.api.libs.json.{JsError, JsValue, Json}
import utils.LayersUtils._

@Singleton
class LayerThemeController  @Inject()(layerThemeDao: LayerThemeDao, layerDao: LayerDao,
                                      logUtil: LogUtil, layerController: LayerController) extends Producer {

  def get(message: JsValue): String = {
    Json.toJson(layerThemeDao.getAll).toString()
  }

  def insertDefaultLayerThemes(): Unit = {
    logUtil.info("Creating default layer-theme links")

    // Each entry of LAYERS_LINKS is passed to create with no check for an existing link with the
    // same ids.
    for (lt <- LAYERS_LINKS) {
      layerThemeDao.create(lt)
    }
    logUtil.info("Default layer-theme links created")
  }

  def getAll(message: JsValue): String = {
    // Looks up the layer for each link one at a time and drops links whose layer is not found; for
    // example, links to layers 1 and 2 where only layer 1 exists give a one-element array.
    val layers = layerThemeDao.getAll.foldLeft(Seq[LayerThemeOutput]()){ case (a, lt) =>
      layerDao.getById(lt.layerId) match {
        case None => a
        case Some(layer) => a :+ LayerThemeOutput.toLayerThemeOutput(layer, lt.themeId)
      }
    }
    Json.toJson(layers).toString
  }

  def getByTheme(message: JsValue): String = {
    message.validate(LayerTheme.themeRead).fold(
      error => {
        logUtil error "Can't get layers by theme:\n" + JsError.toJson(error).toString
        Json.obj("error" -> 400).toString()
      },
      read => Json.toJson(layerThemeDao.getByTheme(read)).toString()
    )
  }

  def getByLayerId(message: JsValue): String = {
    message.validate(LayerTheme.idRead).fold(
      error => {
        logUtil error "Can't get layers by id:\n" + JsError.toJson(error).toString
        Json.obj("error" -> 400).toString()
      },
      read => Json.toJson(layerThemeDao.getByLayer(read)).toString()
    )
  }

  def getLayer(message: JsValue): String = {
    message.validate(LayerTheme.layerIdThemeRead).fold(
      error => {
        logUtil error "Can't get layer :\n" + JsError.toJson(error).toString
        Json.obj("error" -> 400).toString()
      },
      read => {
        // The tuple is (layer id, theme id), the same order as the get call in createLayerTheme.
        layerThemeDao.get(read._1, read._2) match {
          case Some(layer) => Json.toJson(layer).toString()
          case _ => Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def createLayerTheme(message: JsValue): String = {
    message.validate(LayerTheme.layerThemeReads).fold(
      error => Json.obj("error" -> 401).toString(),
      read => {
        val layerId = read.layerId
        val themeId = read.themeId
        val order = read.order
        // A link for the pair must not exist yet; the reply reports create's result under "insert"
        // and 0 under "update".
        layerThemeDao.get(layerId, themeId) match {
          case None =>
            val layerTheme = new LayerTheme(layerId, themeId, order)
            val create = layerThemeDao.create(layerTheme)
            Json.obj("update" -> 0, "insert" -> create).toString()
          case Some(_) => Json.obj("error" -> 401).toString()
        }
      }
    )
  }

  def updateLayerTheme(message: JsValue): String = {
    message.validate(LayerTheme.layerThemeReads).fold(
      error => Json.obj("error" -> 401).toString(),
      read => {
        val layerId = read.layerId
        val themeId = read.themeId
        val order = read.order
        // A link for the pair must already exist, since update does not insert.
        layerThemeDao.get(layerId, themeId) match {
          case Some(_) =>
            val layerTheme = new LayerTheme(layerId, themeId, order)
            val update = layerThemeDao.update(layerTheme)
            Json.obj("update" -> update, "insert" -> 0).toString()
          case None => Json.obj("error" -> 401).toString()
        }
      }
    )
  }

  def deleteLayerTheme(message: JsValue): String = {
    message.validate(LayerTheme.layerIdThemeRead).fold(
      error => Json.obj("error" -> 401).toString(),
      ids => {
        layerThemeDao.get(ids._1, ids._2) match {
          case Some(layerThemeIds) =>
            // The delete result is reported under the "update" key, with "insert" fixed at 0.
            val delete = layerThemeDao.delete(layerThemeIds.layerId, layerThemeIds.themeId)
            Json.obj("update" -> delete, "insert" -> 0).toString()
          case None => Json.obj("error" -> 401).toString()
        }
      }
    )
  }
}
