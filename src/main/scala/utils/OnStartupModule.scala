/*
 * Seeds default data when the singleton is constructed. It checks themes, then layers, then
 * layer-theme links, calling each controller's insert only when its DAO returns an empty
 * collection.
 */
package utils

import javax.inject.{Inject, Singleton}

import controllers._
import dao.itf._
import fr.aquasys.rabbitmq.util.LogUtil

@Singleton
class OnStartupModule @Inject()(logUtil: LogUtil, themeDao: ThemeDao, themeController: ThemeController,
                                layerDao: LayerDao, layerThemeDao: LayerThemeDao, layerController: LayerController, layerThemeController: LayerThemeController) {

  logUtil.info("Checking if default themes exist")
  val themes = themeDao.getThemes()
  // Any existing row skips seeding entirely, so a partially filled table is never completed.
  themes.isEmpty match {
    case true => themeController.insertAquaDBThemes()
    case false => logUtil.info("Default themes already created")
  }

  logUtil.info("Checking if default layers exist")
  val layers = layerDao.getAll()
  layers.isEmpty match {
    case true => layerController.insertDefaultLayers()
    case false => logUtil.info("Default layers already created")
  }

  logUtil.info("Checking if default layer-theme links exist")
  val layerThemes = layerThemeDao.getAll()
  layerThemes.isEmpty match {
    case true => layerThemeController.insertDefaultLayerThemes()
    case false => logUtil.info("Default layer-theme links already created")
  }

}
