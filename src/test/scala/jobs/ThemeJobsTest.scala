/*
 * Tests the theme RPCs: list, read, create with layers, update, delete, and the per-user
 * authorization reads. withTheme creates a theme from mine with one new layer, then removes layers
 * from id 35 up, their links and the theme, restoring the 35 seeded layers. removeAuthorizations
 * empties utilisateurs_carto after every test. On update a theme's own layers are replaced, and on
 * delete they are removed, except layers that another theme also links. Seeded themes flagged
 * isAquaDBTheme survive a delete request.
 */
package jobs

import anorm._
import fr.aquasys.rabbitmq.api.LayerRouting._
import jobs.Service._
import org.junit.Assert._
import org.junit.{After, Test}
import play.api.libs.json.{JsValue, Json}

class ThemeJobsTest {
  private val mine = """{"name":"Mine","color":"#0f0","layers":[{"name":"L1","typeLayer":0,"url":"http://x"}]}"""

  /** Runs block on a theme made by THEME_CREATE, then removes the theme and every layer and link added. */
  private def withTheme(block: Int => Unit): Unit = {
    // The id comes from the create reply; createThemeWithLayers expects it to be 12, the next id
    // after the seeded themes 0 to 11.
    val id = (json(THEME_CREATE, mine) \ "id").as[Int]
    try block(id) finally {
      // Layers created by a test get ids from 35 up, above the seeded 0 to 34, so this range
      // clears them without touching the seeded layers.
      exec(SQL"DELETE FROM carto_couches WHERE id >= 35")
      exec(SQL"DELETE FROM carto_couches_liens WHERE idtheme = $id OR idcouche >= 35")
      exec(SQL"DELETE FROM carto_themes WHERE id = $id")
    }
  }

  private def layerNames(themeId: Int): Seq[String] =
    values(json(LAYERS_BY_THEME_READ, Json.obj("id" -> themeId).toString), "name").map(_.as[String])

  /** Links the only layer of the theme themeId to the theme other too. */
  private def share(themeId: Int, other: Int): Unit = {
    // head takes the theme's first layer; mine creates a single layer, so this is L1 or whatever
    // replaced it.
    val layerId = values(json(LAYERS_BY_THEME_READ, Json.obj("id" -> themeId).toString), "id").head
    call(LAYER_THEME_CREATE, Json.obj("layerId" -> layerId, "themeId" -> other, "order" -> 9).toString)
  }

  @After def removeAuthorizations(): Unit = exec(SQL"DELETE FROM utilisateurs_carto")

  @Test def listThemes(): Unit =
    assertEquals((0 to 11).map(Json.toJson(_)), values(json(THEME_ALL_READ, "{}"), "id").sortBy(_.as[Int]))

  @Test def themeById(): Unit = {
    assertEquals(Json.obj("id" -> 0, "color" -> "#1f77b4", "themeOrder" -> 1, "name" -> "Piézométrie",
      "isAquaDBTheme" -> true), json(THEME_READ, """{"id":0}"""))
    assertEquals("""{"error":404}""", call(THEME_READ, """{"id":99}"""))
    // A missing id here answers 401, whereas the other reads answer 400.
    assertEquals("""{"error":401}""", call(THEME_READ, "{}"))
  }

  @Test def createThemeWithLayers(): Unit = withTheme { id =>
    assertEquals(12, id)
    assertEquals(Json.obj("id" -> 12, "color" -> "#0f0", "themeOrder" -> 0, "name" -> "Mine", "isAquaDBTheme" -> false),
      json(THEME_READ, """{"id":12}"""))
    assertEquals(Seq("L1"), layerNames(id))
    assertEquals("""{"error":401}""", call(THEME_CREATE, """{"id":0,"name":"Other"}"""))
    assertEquals("""{"error":400}""", call(THEME_CREATE, """{"color":"#0f0"}"""))
  }

  @Test def updateThemeReplacesItsLayers(): Unit = withTheme { id =>
    val update = Json.obj("id" -> id, "name" -> "Mine2", "layers" -> Json.arr(Json.obj("name" -> "L2", "typeLayer" -> 1, "url" -> "http://y")))
    assertEquals(Json.obj("update" -> 1, "insert" -> 0, "id" -> id), json(THEME_UPDATE, update.toString))
    assertEquals("Mine2", (json(THEME_READ, Json.obj("id" -> id).toString) \ "name").as[String])
    assertEquals(Seq("L2"), layerNames(id))
    // A total of 36 layers shows the update dropped L1 when it added L2, rather than keeping both.
    assertEquals(36, count("carto_couches"))
    share(id, 3)
    json(THEME_UPDATE, Json.obj("id" -> id, "name" -> "Mine2", "layers" -> Json.arr(Json.obj("name" -> "L3", "typeLayer" -> 1, "url" -> "http://z"))).toString)
    assertEquals(Seq("L3"), layerNames(id))
    // After L2 is also linked to theme 3, the next update unlinks it from this theme but keeps it
    // under theme 3.
    assertTrue(layerNames(3).contains("L2"))
    assertEquals("""{"error":401}""", call(THEME_UPDATE, """{"id":99,"name":"Mine3"}"""))
    assertEquals("""{"error":401}""", call(THEME_UPDATE, """{"name":"Mine3"}"""))
  }

  @Test def deleteThemeRemovesItsLayersAndLinksButKeepsServiceThemes(): Unit = withTheme { id =>
    assertEquals("""{"update":1,"insert":0}""", call(THEME_DELETE, Json.obj("id" -> id).toString))
    assertEquals("""{"error":404}""", call(THEME_READ, Json.obj("id" -> id).toString))
    assertEquals(35, count("carto_couches"))
    assertEquals(32, count("carto_couches_liens"))
    val sharing = (json(THEME_CREATE, mine) \ "id").as[Int]
    share(sharing, 4)
    call(THEME_DELETE, Json.obj("id" -> sharing).toString)
    assertTrue(layerNames(4).contains("L1"))
    exec(SQL"INSERT INTO utilisateurs_carto (login, idtheme, visible) VALUES ('bob', 0, true)")
    // Deleting seeded theme 0 still reports one update, yet the theme count, its 5 layers and the
    // inserted authorization row all remain.
    assertEquals("""{"update":1,"insert":0}""", call(THEME_DELETE, """{"id":0}"""))
    assertEquals(12, count("carto_themes"))
    assertEquals(1, count("utilisateurs_carto"))
    assertEquals(5, layerNames(0).size)
    assertEquals("""{"error":400}""", call(THEME_DELETE, "{}"))
  }

  @Test def themesOfAUser(): Unit = {
    exec(SQL"INSERT INTO utilisateurs_carto (login, idtheme, visible) VALUES ('bob', 1, true), ('bob', 2, true)")
    assertEquals(Seq(1, 2), values(json(THEME_AUTHORIZATION_ALL_READ, """{"user":"bob"}"""), "id").map(_.as[Int]).sorted)
    // A login with no authorization rows sees all 12 themes.
    assertEquals(12, json(THEME_AUTHORIZATION_ALL_READ, """{"user":"alice"}""").as[Seq[JsValue]].size)
    assertEquals("""{"error":400}""", call(THEME_AUTHORIZATION_ALL_READ, "{}"))
  }

  @Test def rightsOfAUserOnATheme(): Unit = {
    // The row with a null login acts as the default: a user without a row of their own gets its
    // flags. A null column in a user's row reads as false, as the first row's hydrometry shows.
    exec(SQL"""INSERT INTO utilisateurs_carto (login, idtheme, visible, visiblepiezo, visibleaccueil, visiblehydro)
              VALUES ('bob', 1, true, true, true, null), (null, 1, false, false, false, true)""")
    // These flags are false for both users, because neither inserted row sets their columns.
    val flags = Json.obj("quality" -> false, "pluviometry" -> false, "homepage" -> false, "referencials" -> false,
      "productionUnit" -> false, "distributionUnit" -> false, "installation" -> false)
    val theme = Json.obj("id" -> 1, "color" -> "#2ca02c", "themeOrder" -> 2, "name" -> "Hydrométrie") ++ flags
    assertEquals(theme ++ Json.obj("visibility" -> true, "piezometry" -> true, "hydrometry" -> false),
      json(THEME_AUTHORIZATION_READ, """{"id":1,"user":"bob"}"""))
    assertEquals(theme ++ Json.obj("visibility" -> false, "piezometry" -> false, "hydrometry" -> true),
      json(THEME_AUTHORIZATION_READ, """{"id":1,"user":"alice"}"""))
    assertEquals("""{"error":404}""", call(THEME_AUTHORIZATION_READ, """{"id":99,"user":"bob"}"""))
    assertEquals("""{"error":400}""", call(THEME_AUTHORIZATION_READ, """{"id":1}"""))
  }
}
