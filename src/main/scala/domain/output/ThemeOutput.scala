/*
 * ThemeOutput carries a theme's id, color, order, name and a set of per-module visibility flags,
 * and its companion builds and converts it. Instances come from a ThemeAquaDB record plus
 * caller-supplied flags, from JSON bodies through themeOutputReads, or from SQL rows through the
 * anorm parser. The implicit Writes serializes them back to JSON. toThemeOutputInit takes an
 * existing instance and returns a copy in which no flag is None.
 */
package domain.output
import ai.x.play.json.Encoders.encoder
import ai.x.play.json.Jsonx
import anorm.SqlParser.get
import anorm.{RowParser, ~}
import domain.ThemeAquaDB
import play.api.libs.functional.syntax._
import play.api.libs.json.{JsPath, Reads, Writes}

/**
 * Each flag defaults to Some(false) only when omitted at construction; the JSON and SQL readers
 * pass every value explicitly, so a flag built by them can still be None.
 */
case class ThemeOutput(id: Option[Int],
                 color: Option[String],
                 themeOrder: Option[Int],
                 name: String,
                 visibility: Option[Boolean] = Option(false),
                 quality: Option[Boolean]= Option(false),
                 piezometry: Option[Boolean]= Option(false),
                 hydrometry: Option[Boolean]= Option(false),
                 pluviometry: Option[Boolean]= Option(false),
                 homepage: Option[Boolean]= Option(false),
                 referencials: Option[Boolean]= Option(false),
                 productionUnit: Option[Boolean]= Option(false),
                 distributionUnit: Option[Boolean]= Option(false),
                 installation: Option[Boolean]= Option(false)
                )

object ThemeOutput {
  /**
   * Copies id (wrapped in Some), color, themeOrder and title (as name) from the database record.
   * Only visibility is normalized, so a None passed for any other flag is kept as given.
   */
  def toThemeOutput(themeAquaDB: ThemeAquaDB,
                    visibility: Option[Boolean] = Option(false),
                    quality: Option[Boolean]= Option(false),
                    piezometry: Option[Boolean]= Option(false),
                    hydrometry: Option[Boolean]= Option(false),
                    pluviometry: Option[Boolean]= Option(false),
                    homepage: Option[Boolean]= Option(false),
                    referencials: Option[Boolean]= Option(false),
                    productionUnit: Option[Boolean]= Option(false),
                    distributionUnit: Option[Boolean]= Option(false),
                    installation: Option[Boolean]= Option(false)): ThemeOutput = {
    // Some(true) stays Some(true) and Some(false) stays Some(false); only None is turned into
    // Some(false).
    val visibilityRes = visibility match {
      case Some(value) => visibility
      case None => Option(false)
    }
    ThemeOutput(
      id = Option(themeAquaDB.id),
      color = themeAquaDB.color,
      themeOrder = themeAquaDB.themeOrder,
      name = themeAquaDB.title,
      visibility = visibilityRes,
      quality = quality,
      piezometry = piezometry,
      hydrometry = hydrometry,
      pluviometry = pluviometry,
      homepage = homepage,
      referencials = referencials,
      productionUnit = productionUnit,
      distributionUnit = distributionUnit,
      installation = installation)
  }
  /**
   * Each flag that is None becomes Some(false) and set values are kept, except homepage and
   * referencials, which are forced to Some(false) whatever the input held. Example: quality None
   * and homepage Some(true) give quality Some(false) and homepage Some(false).
   */
  def toThemeOutputInit(themeOutput: ThemeOutput) : ThemeOutput = {
    val visibilityRes = themeOutput.visibility match {
      case Some(value) => themeOutput.visibility
      case None => Option(false)
    }

    val visibilityQualitoRes = themeOutput.quality match {
      case Some(value) => themeOutput.quality
      case None => Option(false)
    }

    val visibilityPiezoRes = themeOutput.piezometry match {
      case Some(value) => themeOutput.piezometry
      case None => Option(false)
    }

    val visibilityHydroRes = themeOutput.hydrometry match {
      case Some(value) => themeOutput.hydrometry
      case None => Option(false)
    }

    val visibilityPluvioRes = themeOutput.pluviometry match {
      case Some(value) => themeOutput.pluviometry
      case None => Option(false)
    }

    val visibilityProdRes = themeOutput.productionUnit match {
      case Some(value) => themeOutput.productionUnit
      case None => Option(false)
    }

    val visibilityDistRes = themeOutput.distributionUnit match {
      case Some(value) => themeOutput.distributionUnit
      case None => Option(false)
    }

    val visibilityInstRes = themeOutput.installation match {
      case Some(value) => themeOutput.installation
      case None => Option(false)
    }

    ThemeOutput(
      id = themeOutput.id,
      color = themeOutput.color,
      themeOrder = themeOutput.themeOrder,
      name = themeOutput.name,
      visibility = visibilityRes,
      quality = visibilityQualitoRes,
      piezometry = visibilityPiezoRes,
      hydrometry = visibilityHydroRes,
      pluviometry = visibilityPluvioRes,
      homepage = Option(false),
      referencials = Option(false),
      productionUnit = visibilityProdRes,
      distributionUnit = visibilityDistRes,
      installation = visibilityInstRes)
  }

  /**
   * Jsonx derives the writer from the case class fields, so JSON keys are the field names, the
   * same keys themeOutputReads expects.
   */
  implicit val themeOutput: Writes[ThemeOutput] = Jsonx.formatCaseClass[ThemeOutput]

  val idRead: Reads[Option[Int]] = (JsPath \ "id").readNullable[Int]
  val userRead: Reads[String] = (JsPath \ "user").read[String]
  /**
   * Succeeds only if "user" is present as a string; "id" may be missing or null and then yields
   * None.
   */
  val userIdRead: Reads[(Option[Int], String)] =
    ((JsPath \ "id").readNullable[Int] and
      (JsPath \ "user").read[String]).tupled

  /**
   * Only "name" is required; any other key that is missing or null becomes None rather than the
   * constructor default, because apply receives all fourteen values explicitly. The readers must
   * stay in constructor parameter order, since apply maps them by position.
   */
  implicit val themeOutputReads: Reads[ThemeOutput] = (
    (JsPath \ "id").readNullable[Int] and
      (JsPath \ "color").readNullable[String] and
      (JsPath \ "themeOrder").readNullable[Int] and
      (JsPath \ "name").read[String] and
      (JsPath \ "visibility").readNullable[Boolean] and
      (JsPath \ "quality").readNullable[Boolean] and
      (JsPath \ "piezometry").readNullable[Boolean] and
      (JsPath \ "hydrometry").readNullable[Boolean] and
      (JsPath \ "pluviometry").readNullable[Boolean] and
      (JsPath \ "homepage").readNullable[Boolean] and
      (JsPath \ "referencials").readNullable[Boolean] and
      (JsPath \ "productionUnit").readNullable[Boolean] and
      (JsPath \ "distributionUnit").readNullable[Boolean] and
      (JsPath \ "installation").readNullable[Boolean])(ThemeOutput.apply _)

  /**
   * Column names differ from field names and are matched to fields purely by position in the ~
   * chain, so the order of get calls must follow the constructor. "nom" is read as a non-null
   * String, so a null name makes the row fail to parse; nullable boolean columns stay None.
   */
  implicit val parser: RowParser[ThemeOutput] = {
    get[Option[Int]]("id")~
      get[Option[String]]("couleur")~
      get[Option[Int]]("ordre")~
      get[String]("nom")~
      get[Option[Boolean]]("visible")~
      get[Option[Boolean]]("visiblequalito")~
      get[Option[Boolean]]("visiblepiezo")~
      get[Option[Boolean]]("visiblehydro")~
      get[Option[Boolean]]("visiblepluvio")~
      get[Option[Boolean]]("visibleaccueil")~
      get[Option[Boolean]]("visiblereferentiels")~
      get[Option[Boolean]]("visibleunitesprod")~
      get[Option[Boolean]]("visibleunitesdistrib")~
      get[Option[Boolean]]("visibleinstallation") map {
      // The pattern unpacks the ~ chain left to right, so each name here binds to the column in
      // the same position above.
      case id~color~themeOrder~name~visibility~quality~piezometry~hydrometry~pluviometry~homepage~referencials~productionUnit~distributionUnit~installation => ThemeOutput(
        id,
        color,
        themeOrder,
        name,
        visibility,
        quality,
        piezometry,
        hydrometry,
        pluviometry,
        homepage,
        referencials,
        productionUnit,
        distributionUnit,
        installation)
    }
  }
}
