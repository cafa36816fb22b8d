/*
 * Checks what the service's start leaves in the tables Service emptied beforehand: 12 themes, 35
 * layers and 32 links. It also runs theme seeding by hand against a url that answers other than
 * 200, and checks that the links of theme 8 have distinct orders.
 */
package jobs

import anorm._
import controllers.ThemeController
import dao.itf.{LayerDao, ThemeDao}
import fr.aquasys.rabbitmq.api.LayerRouting._
import fr.aquasys.rabbitmq.util.LogUtil
import jobs.Service._
import org.junit.Assert._
import org.junit.Test
import play.api.Configuration
import play.api.libs.json.JsArray
import play.api.libs.ws.WSClient

class StartupTest {

  @Test def startSeedsAnEmptyDatabase(): Unit = {
    // Referencing app forces the lazy start, in case this is the first test to run in the JVM.
    app
    assertEquals(12, count("carto_themes"))
    assertEquals(35, count("carto_couches"))
    assertEquals(32, count("carto_couches_liens"))
    assertEquals("Piézométrie", (json(THEME_READ, """{"id":0}""") \ "name").as[String])
  }

  @Test def themesServiceAnsweringOtherThan200SeedsNoTheme(): Unit = {
    val themeDao = app.injector.instanceOf[ThemeDao]
    val controller = new ThemeController(themeDao, app.injector.instanceOf[LayerDao], new LogUtil,
      app.injector.instanceOf[WSClient], Configuration("themes.url" -> "http://localhost:8089/missing.json"))
    // Themes are deleted first so any seeded row would show in the count. The finally reseeds them
    // through the injected controller, so later tests again see 12 themes.
    exec(SQL"DELETE FROM carto_themes")
    try {
      controller.insertAquaDBThemes()
      assertEquals(0, count("carto_themes"))
    } finally app.injector.instanceOf[ThemeController].insertAquaDBThemes()
  }

  @Test def eachWaterSupplyLinkHasItsOwnOrder(): Unit = {
    val orders = json(LAYER_THEME_BY_THEME_READ, """{"idtheme":8}""").as[JsArray].value.map(l => (l \ "order").as[Int])
    assertEquals(orders.distinct, orders)
  }
}
