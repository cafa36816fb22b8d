/*
 * Reads and writes map layers stored in the carto_couches table and their theme links in
 * carto_couches_liens, using Anorm with the injected Play Database. Each method borrows its own
 * connection, binds the interpolated values as SQL parameters and maps rows through Layer.parser
 * or ThemeLayer.parser. assignLayers is the one write that spans several statements: it runs
 * inside a transaction and rolls back to a savepoint if any step throws.
 */
package dao

import anorm.SqlParser._
import anorm._
import dao.itf.LayerDao
import domain.{ Layer, ThemeLayer }
import javax.inject.Inject
import play.api.db.Database

/**
 * Layer dao implementation using Anorm SQL.
 * @param database Injected database.
 */
class AnormLayerDao @Inject() (database: Database)
    extends LayerDao {

  /** @inheritdoc */
  override def getAll(): Seq[Layer] = {
    database.withConnection { implicit c =>
      // The star parser returns one Layer per row, or an empty Seq when the table is empty.
      SQL"SELECT * FROM carto_couches".as(Layer.parser.*)
    }
  }

  /** @inheritdoc */
  override def getById(id: Int): Option[Layer] = {
    database.withConnection { implicit c =>
      // singleOpt gives None when no row matches and fails if more than one row matches.
      SQL"SELECT * FROM carto_couches where id=$id".as(Layer.parser.singleOpt)
    }
  }

  /** @inheritdoc */
  override def getByThemeId(themeId: Int): Seq[ThemeLayer] = {
    database.withConnection { implicit c =>
      // The join yields one ThemeLayer per link row of the theme, combining the layer columns with
      // that link's columns.
      SQL"""
                 SELECT carto_couches.*, carto_couches_liens.*
                 FROM carto_couches
                 INNER JOIN carto_couches_liens
                 ON carto_couches.id=carto_couches_liens.idcouche
                 WHERE idtheme=$themeId
               """.as(ThemeLayer.parser.*)
    }
  }

  /** @inheritdoc */
  override def getByUrl(url: String): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where lien=$url".as(Layer.parser.*)
    }
  }

  /** @inheritdoc */
  override def getByName(name: String): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where nom=$name".as(Layer.parser.*)
    }
  }

  /** @inheritdoc */
  override def getByLayer(layer: String): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where codecouches=$layer".as(Layer.parser.*)
    }
  }

  /** @inheritdoc */
  override def getByType(typeLayer: Int): Seq[Layer] = {
    database.withConnection { implicit c =>
      SQL"SELECT * FROM carto_couches where typecouche=$typeLayer".as(Layer.parser.*)
    }
  }

  /** @inheritdoc */
  override def assignLayers(themeId: Int, layers: Seq[ThemeLayer]): Int = {
    database.withTransaction { implicit c =>
      val save = c.setSavepoint()

      try {
        // Removes layers linked to this theme that no other theme links to, so shared layers
        // survive. This must run before the links are deleted, because its subqueries read those
        // links.
        SQL"""
                    DELETE FROM carto_couches
                    WHERE id
                    IN (
                        SELECT idcouche
                        FROM carto_couches_liens
                        WHERE idtheme=$themeId
                )
                    AND id NOT IN (SELECT idcouche FROM carto_couches_liens WHERE idtheme<>$themeId)""".executeUpdate()

        SQL"""
                    DELETE FROM carto_couches_liens
                    WHERE idtheme=$themeId
                """.executeUpdate()

        layers.foreach(l => {
          // The new id is the current maximum plus one, or 0 when the table is empty. RETURNING id
          // lets single read that id back for the link row.
          val layerId = SQL"""
                        INSERT INTO carto_couches (id, nom, typecouche, lien, codecouches, projection)
                        VALUES (
                            (SELECT COALESCE(MAX(id) + 1,0) FROM carto_couches),
                            ${l.name},
                            ${l.typeLayer},
                            ${l.url},
                            ${l.layer},
                            ${l.projection}
                        ) RETURNING id
                    """.as(scalar[Int].single)

          // ordre is taken from the maximum across the whole link table, not just this theme. For
          // example, if the highest ordre anywhere is 4, the next link gets 5.
          SQL"""
                        INSERT INTO carto_couches_liens (idtheme, idcouche, ordre)
                        VALUES (
                            $themeId,
                            $layerId,
                            (SELECT COALESCE(MAX(ordre) + 1,0) FROM carto_couches_liens)
                        )
                    """.executeUpdate()
        })

        c.releaseSavepoint(save)
        // Returns 1 on success. On any Exception it returns 0 after rolling back to the savepoint.
        1
      } catch {
        case _: Exception =>
          c.rollback(save)
          0
      }
    }
  }

  /** @inheritdoc */
  override def create(layer: Layer): Int = {
    database.withConnection { implicit c =>
      // The caller supplies the id. The result is the inserted row count from executeUpdate.
      SQL"""INSERT INTO carto_couches (id, nom, typecouche, lien, codecouches, projection)
                  values (${layer.id}, ${layer.name}, ${layer.typeLayer}, ${layer.url}, ${layer.layer}, ${layer.projection})
            """.executeUpdate()
    }
  }

}
