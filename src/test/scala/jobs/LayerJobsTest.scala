/*
 * Exercises the layer read RPCs against the layers the service seeds at start: listing, and lookup
 * by id, name, url, layer code, type and theme. Each lookup is also sent an empty request to check
 * its 400 reply. Most tests expect ids from the seeded set 0 to 34. The name and layer-code
 * lookups add a temporary layer 900 that shares a name or code with a seeded one, so those lookups
 * must return more than one match.
 */
package jobs

import anorm._
import fr.aquasys.rabbitmq.api.LayerRouting._
import jobs.Service._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsNumber, JsValue, Json}

class LayerJobsTest {
  private val error400 = """{"error":400}"""

  /** Runs block with a second layer named EPCI whose layer code is Sage. */
  private def withTwinLayer(block: => Unit): Unit = {
    exec(SQL"INSERT INTO carto_couches (id, nom, typecouche, lien, codecouches) VALUES (900, 'EPCI', 1, 'http://twin', 'Sage')")
    // The finally removes layer 900 even when the block's assertions fail, so later tests still
    // see only the 35 seeded layers.
    try block finally exec(SQL"DELETE FROM carto_couches WHERE id = 900")
  }

  @Test def listLayers(): Unit = {
    val layers = json(LAYER_ALL_READ, "{}")
    // Sorting by id makes the check independent of the order in which rows come back.
    assertEquals((0 to 34).map(JsNumber(_)), values(layers, "id").sortBy(_.as[Int]))
  }

  @Test def layerById(): Unit = {
    val layer = json(LAYER_ID_READ, """{"id":5}""")
    assertEquals(Json.obj("id" -> 5, "name" -> "Plan d'eau", "typeLayer" -> 0,
      "url" -> "http://services.sandre.eaufrance.fr/geo/eth_FXX?", "layer" -> "PlanEau"), layer)
    assertEquals("""{"error":404}""", call(LAYER_ID_READ, """{"id":999}"""))
    assertEquals(error400, call(LAYER_ID_READ, "{}"))
  }

  @Test def layersByName(): Unit = withTwinLayer {
    assertEquals(Seq(34, 900), values(json(LAYER_NAME_READ, """{"name":"EPCI"}"""), "id").map(_.as[Int]).sorted)
    assertEquals(error400, call(LAYER_NAME_READ, "{}"))
  }

  @Test def layersByUrl(): Unit = {
    val layers = json(LAYER_URL_READ, """{"url":"http://georisques.gouv.fr/services?"}""")
    assertEquals(Seq(24, 25, 26, 31, 32, 33), values(layers, "id").map(_.as[Int]).sorted)
    assertEquals(error400, call(LAYER_URL_READ, "{}"))
  }

  @Test def layersByLayerCode(): Unit = withTwinLayer {
    assertEquals(Seq(11, 900), values(json(LAYER_READ, """{"layer":"Sage"}"""), "id").map(_.as[Int]).sorted)
    assertEquals(error400, call(LAYER_READ, "{}"))
  }

  @Test def layersByType(): Unit = {
    // Without the twin layer, 34 of the 35 seeded layers have type 0, and layer 34 is the only one
    // of type 1.
    assertEquals(34, json(LAYER_TYPE_READ, """{"type":0}""").as[Seq[JsValue]].size)
    assertEquals(Seq(JsNumber(34)), values(json(LAYER_TYPE_READ, """{"type":1}"""), "id"))
    assertEquals(error400, call(LAYER_TYPE_READ, "{}"))
  }

  @Test def layersOfATheme(): Unit = {
    val layers = json(LAYERS_BY_THEME_READ, """{"id":0}""")
    assertEquals(Seq(0, 1, 2, 15, 23), values(layers, "id").map(_.as[Int]).sorted)
    assertEquals(Set(JsNumber(0)), values(layers, "theme").toSet)
    assertEquals(error400, call(LAYERS_BY_THEME_READ, "{}"))
  }
}
