/*
 * Turns a Layer and an optional theme id into a flat output record, which the implicit Writes then
 * serialises to JSON.
 */
package domain.output

import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import domain.Layer
import play.api.libs.json._

case class LayerThemeOutput(id: Int,
                            name:String,
                            typeLayer:Int,
                            url:String,
                            layer:String,
                            themeId: Option[Int],
                            projection: Option[String])

object LayerThemeOutput {

  def toLayerThemeOutput(layer: Layer,themeId:Option[Int]) :LayerThemeOutput={
    // A Layer whose layer field is None gets an empty string here, while projection and themeId
    // keep their Option values.
    LayerThemeOutput(layer.id,layer.name, layer.typeLayer,layer.url,layer.layer.getOrElse(""),themeId,layer.projection)
  }

  // Reads collect the errors of every field; writes leave out fields that are JsNull
  implicit val layerThemeOutput : Writes[LayerThemeOutput] = Jsonx.formatCaseClass[LayerThemeOutput]
}
