/*
 * Answers layer queries that arrive as JSON values and replies with JSON text. Each lookup
 * validates the message with a reader from the domain companions, logs the validation errors and
 * returns {"error":400} on failure, and otherwise queries LayerDao and serializes what it returns.
 * insertDefaultLayers seeds the store from the imported LAYERS collection.
 */
package controllers

import dao.itf.LayerDao
import domain._
import domain.input.ThemeInput
import fr.aquasys.rabbitmq.api.Producer
import fr.aquasys.rabbitmq.util.LogUtil
import javax.inject.{Inject, Singleton}
import play.api.libs.json.{JsError, JsValue, Json}
import utils.LayersUtils._

@Singleton
class LayerController @Inject()(layerDao: LayerDao, logUtil: LogUtil) extends Producer {

  /**
   * The message is ignored; every layer from getAll is returned.
   */
  def get(message: JsValue): String = {
    Json.toJson(layerDao.getAll()).toString
  }

  def insertDefaultLayers(): Unit = {
    logUtil.info("Creating default layers")
    // Calls create once per entry, in collection order; nothing catches an exception from create,
    // so one failure stops the remaining inserts.
    LAYERS.foreach(l => {
      layerDao.create(l)
    })
    logUtil.info("Default layers created")
  }

  def getLayerById(message: JsValue): String = {
    message.validate(Layer.idRead).fold(
      error => {
        logUtil.error("Can't get layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      id => {
        // This is the only lookup that turns a missing layer into {"error":404}.
        layerDao.getById(id) match {
          case Some(layer) => Json.toJson(layer).toString()
          case None => Json.obj("error" -> 404).toString()
        }
      }
    )
  }

  def getLayersByTheme(message: JsValue): String = {
    message.validate(ThemeInput.idRead).fold(
      error => {
        logUtil.error("Can't get layers:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      id => {
        val layers = layerDao.getByThemeId(id)
        Json.toJson(layers).toString()
      }
    )
  }

  def getLayerByUrl(message: JsValue): String = {
    message.validate(Layer.urlRead).fold(
      error => {
        logUtil.error("Can't get layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      url => {
        // Unlike getLayerById, there is no 404 branch here; whatever getByUrl returns is
        // serialized as is.
        Json.toJson(layerDao.getByUrl(url)).toString()
      }
    )
  }

  def getLayerByName(message: JsValue): String = {
    message.validate(Layer.nameRead).fold(
      error => {
        logUtil.error("Can't get layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      name => {
        Json.toJson(layerDao.getByName(name)).toString()
      }
    )
  }

  def getLayerByLayer(message: JsValue): String = {
    message.validate(Layer.codeLayerRead).fold(
      error => {
        logUtil.error("Can't get layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      layer => {
        Json.toJson(layerDao.getByLayer(layer)).toString()
      }
    )
  }

  def getLayerByType(message: JsValue): String = {
    // The reader comes from LayerType, not from Layer like the other lookups.
    message.validate(LayerType.typeRead).fold(
      error => {
        logUtil.error("Can't get layer:\n" + JsError.toJson(error).toString())
        Json.obj("error" -> 400).toString()
      },
      typeLayer => {
        Json.toJson(layerDao.getByType(typeLayer)).toString()
      }
    )
  }
}
