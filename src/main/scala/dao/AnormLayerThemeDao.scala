/*
 * Reads and writes rows of carto_couches_liens, which pairs a layer (idcouche) with a theme
 * (idtheme) and an order (ordre). Each method borrows its own connection from the injected
 * Database, so calls share no transaction. Queries map rows through LayerTheme.parser, and writes
 * return the affected row count from executeUpdate.
 */
package dao

import dao.itf.LayerThemeDao
import domain.LayerTheme
import anorm._
import javax.inject.Inject
import play.api.db.Database

class AnormLayerThemeDao @Inject() (database: Database) extends LayerThemeDao {

  override def getAll() : Seq[LayerTheme] =
    database.withConnection { implicit connection =>
    SQL"""SELECT * FROM carto_couches_liens"""
      .as(LayerTheme.parser.*)
    }

  /**
   * Interpolated values are bound as parameters; None binds as NULL, and idtheme = NULL matches no
   * row in SQL, so None gives an empty Seq.
   */
  override def getByTheme(themeId : Option[Int]) : Seq[LayerTheme] =
    database.withConnection { implicit connection =>
    SQL"""SELECT * FROM carto_couches_liens where idtheme = $themeId"""
      .as(LayerTheme.parser.*)
    }

  override def getByLayer(layerId : Int) : Seq[LayerTheme] =
    database.withConnection { implicit connection =>
    SQL"""SELECT * FROM carto_couches_liens where idcouche = $layerId"""
      .as(LayerTheme.parser.*)
    }

  /**
   * singleOpt returns None when no row matches and throws when the pair matches more than one row.
   */
  override def get(layerId : Int, themeId : Option[Int]) : Option[LayerTheme] =
    database.withConnection { implicit connection =>
    SQL"""SELECT * FROM carto_couches_liens where idcouche = $layerId and idtheme = $themeId"""
      .as(LayerTheme.parser.singleOpt)
    }

  override def create(layerTheme: LayerTheme) : Int = {
    database.withConnection { implicit connection =>
      SQL"""INSERT INTO carto_couches_liens(idcouche, idtheme, ordre)
                  values (${layerTheme.layerId}, ${layerTheme.themeId}, ${layerTheme.order})
            """
        .executeUpdate()
    }
  }

  /**
   * Only ordre changes; the layer and theme pair picks the row, so an absent pair returns 0.
   */
  override def update(layerTheme: LayerTheme) : Int = {
    database.withConnection { implicit connection =>
      SQL"""UPDATE carto_couches_liens set
                  ordre = ${layerTheme.order}
                  where idtheme=${layerTheme.themeId}
                  and idcouche=${layerTheme.layerId}
            """
        .executeUpdate()
    }
  }

  override def delete(layerId: Int, themeId : Option[Int]) : Int = {
    database.withConnection { implicit connection =>
      SQL"""DELETE from carto_couches_liens where
                  idtheme = $themeId and idcouche = $layerId
            """
        .executeUpdate()
    }
  }

}
