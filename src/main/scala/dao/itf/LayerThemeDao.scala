/*
 * Declares access to layer-theme links, each addressed by a layer id plus an optional theme id.
 * Guice injects AnormLayerThemeDao unless another binding is configured.
 */
package dao.itf

import com.google.inject.ImplementedBy
import dao.AnormLayerThemeDao
import domain.LayerTheme

@ImplementedBy(classOf[AnormLayerThemeDao])
trait LayerThemeDao {

  /**
    * Get layer-theme links data
    */
  def getAll() : Seq[LayerTheme]
  def getByTheme(themeId: Option[Int]) : Seq[LayerTheme]
  def getByLayer(layerId: Int) : Seq[LayerTheme]
  def get(layerId: Int, themeId: Option[Int]) : Option[LayerTheme]

  def create(layerTheme: LayerTheme): Int
  def update(layerTheme: LayerTheme): Int
  def delete(layerId: Int, themeId: Option[Int]): Int
}
