/*
 * Reads and writes the carto_themes table through Anorm, opening a connection from the injected
 * Play Database for each call. Reads map rows with Theme.parser, or with ThemeOutput.parser when
 * visibility columns from utilisateurs_carto are joined in for a login. Update and delete leave
 * rows whose themeaquadb flag is true untouched. Create fills a missing id or order from the
 * current maximum plus one. Delete clears authorizations, layers and layer links before the theme
 * row, inside one transaction.
 */
package dao

import anorm.SqlParser.scalar
import dao.itf.ThemeDao
import domain.output.ThemeOutput
import domain.Theme
import javax.inject.Inject
import anorm._
import play.api.db.Database

/**
 * The implicit Database is the only shared state, and each method opens and closes its own
 * connection or transaction, so no connection outlives a call.
 */
class AnormThemeDao @Inject()(implicit db: Database)
    extends ThemeDao {

  override def getThemes() : Seq[Theme] = {
    db.withConnection { implicit c =>
      SQL"select * from carto_themes"
        .as(Theme.parser.*)
    }
  }

  /**
   * The IN subquery keeps a theme once even when the login has several utilisateurs_carto rows for
   * it, such as per-layer rows.
   */
  override def getThemesAuthorizations(user: String) : Seq[Theme] = {
    db.withConnection { implicit c =>
      SQL"""SELECT * FROM carto_themes ct
                  WHERE ct.id IN (SELECT uc.idtheme FROM utilisateurs_carto uc
                  WHERE uc.login = $user) GROUP BY ct.id, ct.nom, ct.couleur, ct.ordre, ct.themeaquadb"""
        .as(Theme.parser.*)
    }
  }

  /**
   * singleOpt yields None when no row has this id.
   */
  override def getTheme(id: Int) : Option[Theme] = {
    db.withConnection { implicit c =>
      SQL"select * from carto_themes where id=$id"
        .as(Theme.parser.singleOpt)
    }
  }

  /**
   * Returns the number of updated rows, so 0 means the id is absent or the theme has themeaquadb
   * set to true.
   */
  override def updateTheme(theme: Theme) : Int = {
    val themeId = theme.id

    db.withConnection { implicit c =>
      SQL"""UPDATE carto_themes
                        SET couleur=${theme.color},
                        ordre=${theme.themeOrder},
                        nom=${theme.name}
                        WHERE id=${theme.id}
                        AND themeaquadb IS FALSE
                        """
        .executeUpdate()
    }
  }

  override def createTheme(theme: Theme) : Option[Theme] = {
    db.withConnection { implicit c =>
      // A missing id becomes MAX(id)+1, so ids 3 and 7 give 8. On an empty table MAX is NULL, and
      // COALESCE turns the result into 0.
      val id = theme.id match {
        case Some(i) => i
        case None => SQL"SELECT COALESCE(MAX(id) + 1,0) FROM carto_themes"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }

      // The order is derived like the id, but only from non-themeaquadb themes: orders 1 and 2
      // there give 3, whatever the themeaquadb themes use.
      val order = theme.themeOrder match {
        case Some(o) => o
        case None => SQL"SELECT COALESCE(MAX(ordre) + 1,0) FROM carto_themes WHERE themeaquadb IS FALSE"
          .as(scalar[Int].singleOpt).getOrElse(0)
      }

      // RETURNING * hands back the stored row, so the result carries the id and order actually
      // chosen.
      SQL"""
                  INSERT INTO carto_themes (id, couleur, ordre, nom, themeaquadb)
                  VALUES (
                    $id, ${theme.color}, $order, ${theme.name}, ${theme.isAquaDBTheme}
                    ) RETURNING *"""
        .as(Theme.parser.singleOpt)
    }
  }

  override def deleteTheme(id: Int) : Int = {
    db.withTransaction { implicit c =>
      // If any statement throws, rolling back to this savepoint undoes the earlier deletes and 0
      // is returned instead of the exception. Success returns 1 even when nothing matched.
      val save = c.setSavepoint()
      try {
        // Authorizations are removed unless the theme is a themeaquadb theme.
        SQL"""
                    DELETE FROM utilisateurs_carto WHERE idtheme=$id
                    AND idtheme NOT IN (SELECT id FROM carto_themes WHERE themeaquadb IS TRUE)
                """
          .executeUpdate()

        // Deletes this theme's layers but keeps any layer still linked to another theme. It must
        // run before the link rows go, because carto_couches_liens is how these layers are found.
        SQL"""
                    DELETE FROM carto_couches
                    WHERE id
                    IN (
                        SELECT idcouche
                        FROM carto_couches_liens
                        WHERE idtheme IN (
                            SELECT id from carto_themes
                                WHERE themeaquadb IS FALSE
                                AND id=$id
                        )
                    )
                    AND id NOT IN (SELECT idcouche FROM carto_couches_liens WHERE idtheme<>$id)
                """
          .executeUpdate()

        // Link rows are removed only once their layers are gone, and again only for a
        // non-themeaquadb theme.
        SQL"""
                    DELETE
                    FROM carto_couches_liens
                    WHERE idtheme IN (
                        SELECT id from carto_themes
                            WHERE themeaquadb IS FALSE
                            AND id=$id
                    )
                """
          .executeUpdate()

        // The theme row goes last. A themeaquadb theme survives here, yet the method still returns
        // 1.
        SQL"DELETE FROM carto_themes WHERE id=$id AND themeaquadb IS FALSE"
          .executeUpdate()
        c.releaseSavepoint(save)
        1
      } catch {
        case e: Exception =>
          c.rollback(save)
          0
      }
    }
  }

  /**
   * Looks for the user's theme-level row (idcouche null) first. If that count is zero, it falls
   * back to the theme's row whose login is null, so the result reflects whichever row exists.
   */
  override def getThemeAuthorizations(id: Option[Int], user: String) : Option[ThemeOutput] = {
    id match {
      case Some(id) =>
        val nbResult = db.withConnection { implicit c =>
          SQL"""select count(*) from carto_themes ct left join utilisateurs_carto uc
                          on (ct.id = uc.idtheme) where uc.idcouche is null
                            and uc.login = $user and ct.id=$id"""
            .as(scalar[Int].single)
        }

        if (nbResult > 0) {
          db.withConnection { implicit c =>
            // singleOpt returns None when no row survives the filters. DISTINCT collapses
            // identical joined rows before that.
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login = $user and ct.id=$id"""
              .as(ThemeOutput.parser.singleOpt)
          }
        } else {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login is null and ct.id=$id"""
              .as(ThemeOutput.parser.singleOpt)
          }
        }

      // Without an id, the same two-step lookup runs with ct.id is null in place of ct.id=$id.
      case None =>
        val nbResult = db.withConnection { implicit c =>
          SQL"""select count(*) from carto_themes ct left join utilisateurs_carto uc
                          on (ct.id = uc.idtheme) where uc.idcouche is null
                            and uc.login = $user and ct.id is null"""
            .as(scalar[Int].single)
        }

        if (nbResult > 0) {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login = $user and ct.id is null"""
              .as(ThemeOutput.parser.singleOpt)
          }
        } else {
          db.withConnection { implicit c =>
            SQL"""select distinct ct.*, uc.visible, uc.visibleaccueil, uc.visiblehydro,
                            uc.visibleinstallation, uc.visiblepiezo, uc.visiblepluvio, uc.visiblequalito,
                              uc.visiblereferentiels, uc.visibleunitesdistrib, uc.visibleunitesprod
                            from carto_themes ct left join utilisateurs_carto uc on (ct.id = uc.idtheme)
                              where uc.idcouche is null
                            and uc.login is null and ct.id is null"""
              .as(ThemeOutput.parser.singleOpt)
          }
        }
    }
  }
}
