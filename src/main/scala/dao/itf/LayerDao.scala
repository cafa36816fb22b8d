/*
 * Declares the layer data-access contract: lookups return a Seq, or an Option for a single id, and
 * writes return an Int. Guice injects AnormLayerDao by default.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormLayerDao
import domain.{Layer, ThemeLayer}

@ImplementedBy(classOf[AnormLayerDao])
trait LayerDao {

  /**
    * Get layers data
    */
  def getAll() : Seq[Layer]
  def getById(id: Int) : Option[Layer]
  def getByThemeId(themeId: Int) : Seq[ThemeLayer]
  def assignLayers(themeId: Int, layers: Seq[ThemeLayer]): Int
  def getByUrl(url: String) : Seq[Layer]
  def getByName(name: String) : Seq[Layer]
  def getByLayer(layer: String) :  Seq[Layer]
  def getByType(typeLayer: Int) :  Seq[Layer]

  def create(layer: Layer) : Int
}
