/*
 * Tests the RPCs over links between layers and themes, each link holding a layer id, a theme id
 * and an order. Requests name a link by idcouche and idtheme, while replies and create or update
 * bodies use layerId, themeId and order. Reads answer 400 on a missing or mistyped key, and writes
 * answer 401 when the link is missing, duplicated or incomplete. Tests that add rows delete them
 * in finally blocks, so the seeded count of 32 links holds for the next test.
 */
package jobs

import anorm._
import fr.aquasys.rabbitmq.api.LayerRouting._
import jobs.Service._
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.{JsValue, Json}

class LayerThemeJobsTest {
  private val error401 = """{"error":401}"""

  /** Runs block with the link of layer 34 to theme 9 in place, and removes it afterwards. */
  private def withLink(block: => Unit): Unit = {
    exec(SQL"INSERT INTO carto_couches_liens (idcouche, idtheme, ordre) VALUES (34, 9, 14)")
    // Deleting every link of layer 34 also clears the extra link to theme 0 that linksOfALayer
    // adds inside the block.
    try block finally exec(SQL"DELETE FROM carto_couches_liens WHERE idcouche = 34")
  }

  private def links(layerId: Int): Seq[JsValue] =
    json(LAYER_THEME_BY_LAYER_READ, Json.obj("idcouche" -> layerId).toString).as[Seq[JsValue]]

  @Test def listLinks(): Unit = {
    val all = json(LAYER_THEME_ALL_READ, "{}").as[Seq[JsValue]]
    assertEquals(32, all.size)
    assertTrue(all.contains(Json.obj("layerId" -> 5, "themeId" -> 8, "order" -> 1)))
  }

  @Test def linksAsLayersDropLinksToMissingLayers(): Unit = {
    // Layer 999 has no row in carto_couches, so this link is counted in the table but must be left
    // out of the joined reply: 33 rows against 32 layers.
    exec(SQL"INSERT INTO carto_couches_liens (idcouche, idtheme, ordre) VALUES (999, 0, 99)")
    try {
      val layers = json(LAYER_THEME_ID_ALL_READ, "{}")
      assertEquals(33, count("carto_couches_liens"))
      assertEquals(32, layers.as[Seq[JsValue]].size)
      assertTrue(layers.as[Seq[JsValue]].contains(Json.obj("id" -> 5, "name" -> "Plan d'eau", "typeLayer" -> 0,
        "url" -> "http://services.sandre.eaufrance.fr/geo/eth_FXX?", "layer" -> "PlanEau", "themeId" -> 8)))
    } finally exec(SQL"DELETE FROM carto_couches_liens WHERE idcouche = 999")
  }

  @Test def linksOfALayer(): Unit = withLink {
    exec(SQL"INSERT INTO carto_couches_liens (idcouche, idtheme, ordre) VALUES (34, 0, 6)")
    assertEquals(Seq(0, 9), links(34).map(l => (l \ "themeId").as[Int]).sorted)
    assertEquals("""{"error":400}""", call(LAYER_THEME_BY_LAYER_READ, "{}"))
  }

  @Test def linksOfATheme(): Unit = {
    val agro = json(LAYER_THEME_BY_THEME_READ, """{"idtheme":6}""").as[Seq[JsValue]]
    assertEquals(Seq(16, 17, 18, 19), agro.map(l => (l \ "layerId").as[Int]).sorted)
    assertEquals("""{"error":400}""", call(LAYER_THEME_BY_THEME_READ, """{"idtheme":"six"}"""))
  }

  @Test def oneLink(): Unit = {
    assertEquals(Json.obj("layerId" -> 0, "themeId" -> 0, "order" -> 1), json(LAYER_THEME_READ, """{"idcouche":0,"idtheme":0}"""))
    assertEquals("""{"error":404}""", call(LAYER_THEME_READ, """{"idcouche":0,"idtheme":1}"""))
    assertEquals("""{"error":400}""", call(LAYER_THEME_READ, """{"idtheme":0}"""))
  }

  @Test def createLink(): Unit = try {
    val link = """{"layerId":34,"themeId":9,"order":14}"""
    assertEquals("""{"update":0,"insert":1}""", call(LAYER_THEME_CREATE, link))
    assertEquals(Seq(Json.parse(link)), links(34))
    // Creating link 34-9 again with order 15 is refused with 401, and the next assertion shows the
    // order still at 14.
    assertEquals(error401, call(LAYER_THEME_CREATE, """{"layerId":34,"themeId":9,"order":15}"""))
    assertEquals(Seq(Json.parse(link)), links(34))
    assertEquals(error401, call(LAYER_THEME_CREATE, """{"themeId":9}"""))
  } finally exec(SQL"DELETE FROM carto_couches_liens WHERE idcouche = 34")

  @Test def updateLink(): Unit = withLink {
    assertEquals("""{"update":1,"insert":0}""", call(LAYER_THEME_UPDATE, """{"layerId":34,"themeId":9,"order":20}"""))
    assertEquals(Seq(Json.obj("layerId" -> 34, "themeId" -> 9, "order" -> 20)), links(34))
    // Update matches on both ids, and layer 34 has no link to theme 8, so nothing changes and the
    // reply is 401.
    assertEquals(error401, call(LAYER_THEME_UPDATE, """{"layerId":34,"themeId":8,"order":20}"""))
    assertEquals(Seq(Json.obj("layerId" -> 34, "themeId" -> 9, "order" -> 20)), links(34))
  }

  @Test def deleteLink(): Unit = withLink {
    // A successful delete is reported in the update count, not in a separate delete count.
    assertEquals("""{"update":1,"insert":0}""", call(LAYER_THEME_DELETE, """{"idcouche":34,"idtheme":9}"""))
    assertEquals(Nil, links(34))
    assertEquals(error401, call(LAYER_THEME_DELETE, """{"idcouche":34,"idtheme":9}"""))
  }
}
