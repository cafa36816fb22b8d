/*
 * Declares the RPC endpoint table for layers, layer themes, themes and KML export. Each entry
 * pairs a handler from one of four injected controllers with a routing constant. The handler
 * receives a JSON value and returns a string. initRPC returns the whole table together with the
 * service key and exchange name, and defines no behaviour of its own.
 */
import controllers.{KMLExportController, LayerController, LayerThemeController, ThemeController}
import domain.input.ThemeInput
import fr.aquasys.rabbitmq.api.LayerRouting._
import fr.aquasys.rabbitmq.api.RoutingStore._
import fr.aquasys.rabbitmq.api.RPC
import javax.inject.{Inject, Singleton}
import domain.{KMLExport, Layer, LayerTheme}
import domain.output.ThemeOutput
import play.api.libs.json.JsValue

/**
 * Module binds this class as an eager singleton, so the table is built once when the application
 * starts. The controllers are implicit constructor parameters, so any code inside this class that
 * needs an implicit controller of one of these types receives these instances.
 */
@Singleton
class LayersController @Inject() (implicit layerController: LayerController,
                                  layerThemeController: LayerThemeController,
                                  themeController: ThemeController,
                                  kmlExportController: KMLExportController) extends RPC {

  /**
   * The tuple holds LAYER_RPC, RPC_EXCHANGE and the handler table. Each controller method is
   * eta-expanded to a JsValue => String function. Entries carry None or the runtime class of a
   * JSON reader or format object. The three layer-theme writes share the layerThemeReads class,
   * while theme deletion uses idRead.
   */
  override def initRPC(): (String, String, Seq[(JsValue => String, String, Option[Class[_]])]) = (
    LAYER_RPC,
    RPC_EXCHANGE,
    Seq(
      // Layer
      (layerController.get, LAYER_ALL_READ, None),
      (layerController.getLayerById, LAYER_ID_READ, Some(Layer.idRead.getClass)),
      (layerController.getLayerByName, LAYER_NAME_READ, Some(Layer.nameRead.getClass)),
      (layerController.getLayerByUrl, LAYER_URL_READ, Some(Layer.urlRead.getClass)),
      (layerController.getLayerByLayer, LAYER_READ, Some(Layer.codeLayerRead.getClass)),
      (layerController.getLayerByType, LAYER_TYPE_READ, Some(Layer.typeRead.getClass)),
      (layerController.getLayersByTheme, LAYERS_BY_THEME_READ, Some(ThemeInput.idRead.getClass)),
      // LayerTheme
      (layerThemeController.get, LAYER_THEME_ALL_READ, None),
      (layerThemeController.getAll, LAYER_THEME_ID_ALL_READ, None),
      (layerThemeController.getByLayerId, LAYER_THEME_BY_LAYER_READ, Some(LayerTheme.idRead.getClass)),
      (layerThemeController.getByTheme, LAYER_THEME_BY_THEME_READ, Some(LayerTheme.themeRead.getClass)),
      (layerThemeController.getLayer, LAYER_THEME_READ, Some(LayerTheme.layerIdThemeRead.getClass)),
      (layerThemeController.createLayerTheme, LAYER_THEME_CREATE, Some(LayerTheme.layerThemeReads.getClass)),
      (layerThemeController.updateLayerTheme, LAYER_THEME_UPDATE, Some(LayerTheme.layerThemeReads.getClass)),
      (layerThemeController.deleteLayerTheme, LAYER_THEME_DELETE, Some(LayerTheme.layerThemeReads.getClass)),
      // Theme
      (themeController.getThemes, THEME_ALL_READ, None),
      (themeController.getTheme, THEME_READ, Some(ThemeInput.idRead.getClass)),
      (themeController.createTheme, THEME_CREATE, Some(ThemeInput.themeLayersReads.getClass)),
      (themeController.updateTheme, THEME_UPDATE, Some(ThemeInput.themeLayersReads.getClass)),
      (themeController.deleteTheme, THEME_DELETE, Some(ThemeInput.idRead.getClass)),
      (themeController.getThemesAuthorizations, THEME_AUTHORIZATION_ALL_READ, Some(ThemeOutput.userRead.getClass)),
      (themeController.getThemeAuthorizations, THEME_AUTHORIZATION_READ, Some(ThemeOutput.userIdRead.getClass)),
      // KML
      (kmlExportController.getKMLExport, LAYER_KML_EXPORT, Some(KMLExport.jsonFormat.getClass))
    )
  )
}
