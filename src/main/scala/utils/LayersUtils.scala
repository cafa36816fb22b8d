/*
 * Defines a fixed catalogue of map layers as constants: three layer types, thirty-five layers that
 * each name a remote map service, a list holding every layer, twelve theme ids, and a table
 * linking layers to themes. Values link by key rather than by reference. Each Layer stores its
 * type as the matching LayerType's code, and each LayerTheme stores a layer's id. Nothing is
 * computed or changed after construction, so the object is read-only data for whatever looks
 * layers and themes up.
 */
package utils

import domain.{Layer, LayerTheme, LayerType}

/**
 * Object vals initialise top to bottom on first access, so LAYERS and LAYERS_LINKS must stay below
 * every value they list; a reference to a val declared further down would read null at that point.
 */
object LayersUtils {
  /**
   * The three types differ only by their arguments. Layers below refer to them through `code`, so
   * changing a type's code changes which type every existing layer points to.
   */
  val WMS: LayerType = LayerType(0, "WMS", "Web Map Service")
  val KML: LayerType = LayerType(1, "KML", "Keyhole Markup Language")
  val WFS: LayerType = LayerType(2, "WFS", "Web Feature Service")

  /**
   * Each layer is built from an id, a title, its type's code, a service URL and a name wrapped in
   * Some. Ids run from 0 to 34 without repeats, and LAYERS_LINKS relies on them being unique
   * because it joins on `.id`.
   */
  val REM_NAPPE: Layer = Layer(0, "Zones sensibles aux remontées de nappes", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE"))
  /**
   * This layer shares its URL with the one above and differs only in title, id and name. One
   * endpoint can serve several layers, which also happens for ids 2 to 4, 20 to 23 and 24 to 26.
   */
  val REM_NAPPE_FIABILITE: Layer = Layer(1, "Zones sensibles aux remontées de nappes avec prise en compte du niveau de fiabilité", WMS.code, "http://mapsref.brgm.fr/wxs/georisques/risques?VERSION=1.1.1", Some("REMNAPPE_FIAB"))
  val ENTITES_O1_NV1: Layer = Layer(2, "Entités hydrogéologiques affleurantes (niveau national)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV1"))
  val ENTITES_O1_NV2: Layer = Layer(3, "Entités hydrogéologiques affleurantes (niveau régional)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV2"))
  val ENTITES_O1_NV3: Layer = Layer(4, "Entité hydrogéologiques affleurantes (niveau local)", WMS.code, "http://www.reseau.eaufrance.fr/geotraitements/bdlisa/services/carto/?", Some("ENTITES_O1_NV3"))
  val PLAN_EAU: Layer = Layer(5, "Plan d'eau", WMS.code, "http://services.sandre.eaufrance.fr/geo/eth_FXX?", Some("PlanEau"))
  val TRON_HYDRO_ENT_VIGICRUE: Layer = Layer(6, "Tronçons hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TronHydEntVigiCru"))
  val TER_HYDRO_ENT_VIGICRUE: Layer = Layer(7, "Territoires hydrographiques de vigilance crues - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/vic?", Some("TerHydroEntVigiCru"))
  val HYDRO_ECO_REGION_2: Layer = Layer(8, "Hydroecorégions de niveau 2 (HER-2)", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("Hydroecoregion2"))
  val TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX: Layer = Layer(9, "Tronçons élémentaires de masse d'eau cours d'eau - 2016", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("TronconElemMasseDEauRiviere_FXX"))
  val AAC_FRA: Layer = Layer(10, "Aires d'Alimentation de Captage (AAC)", WMS.code, "http://services.sandre.eaufrance.fr/geo/MasseDEau_VRAP2016?", Some("AAC_FRA"))
  val SAGE: Layer = Layer(11, "Schémas d'Aménagement et de Gestion des Eaux (SAGE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("Sage"))
  val CONTRAT_MILIEU: Layer = Layer(12, "Contrats de milieu - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ContratMilieu"))
  val ZONE_SENSIBLE_FXX: Layer = Layer(13, "Zones sensibles - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zs_FRA?", Some("ZoneSensibleFXX"))
  val ZRE: Layer = Layer(14, "Zones de répartition des eaux (ZRE) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("ZRE"))
  val PGC_FXX: Layer = Layer(15, "Périmètre de Gestion Collective (PGC) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/PGC?", Some("PGC_FXX"))
  val SEG_DPF: Layer = Layer(16, "Segments du Domaine Public Fluvial (DPF) - Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/zon_FXX?", Some("SegDPF"))
  /**
   * The name holds five comma-separated entries. This is the form the WMS LAYERS parameter uses to
   * request several layers in one call, so this single Layer stands for all five.
   */
  val RISQUE_INNONDATION: Layer = Layer(17, "Territoires à Risques d'Inondation (TRI)", WMS.code, "http://carto.sigloire.fr/cgi-bin/mapserv?", Some("n_tri_nant2014_inondable_s_044,n_tri_snaz2014_inondable_s_044,n_tri_aigu2014_carte_inond_s_085,n_tri_noir2015_inondable_s_085,n_tri_ange2013_carte_inond_s_049"))
  val SCAN_F_GEOL250: Layer = Layer(18, "Cartes géologiques 1/250 000ième", WMS.code, "http://geoservices.brgm.fr/geologie?", Some("SCAN_F_GEOL250"))
  val IDPR_50M: Layer = Layer(19, "Indice de Développement et de Persistance des Réseaux", WMS.code, "http://geoservices.brgm.fr/geologie", Some("IDPR"))
  /**
   * The names for ids 20 to 23 carry a "Theia_OSO:" prefix. The same word appears in the URL path,
   * which matches the GeoServer convention of prefixing a layer with its workspace.
   */
  val S2_2016_ALL_FEATURES: Layer = Layer(20, "Classification 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures"))
  val S2_2016_ALL_FEATURES_20M: Layer = Layer(21, "Classification 2016 20 m", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:S2_2016_AllFeatures_20m"))
  val VALIDITE_2016: Layer = Layer(22, "Validité 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:PixelsValidity_ColorIndexed_S2_2016_AllFeatures"))
  val CONFIANCE_2016: Layer = Layer(23, "Confiance 2016", WMS.code, "http://cyan.ups-tlse.fr:8080/geoserver/Theia_OSO/wms?", Some("Theia_OSO:Confidence_ColorIndexed_S2_2016_AllFeatures"))
  val C_GAZ: Layer = Layer(24, "Canalisations de transport de matières dangereuses : Gaz naturel", WMS.code, "http://georisques.gouv.fr/services?", Some("C_GAZ"))
  val C_HYDROCARBURES: Layer = Layer(25, "Canalisations de transport de matières dangereuses : Hydrocarbures", WMS.code, "http://georisques.gouv.fr/services?", Some("C_HYDROCARBURES"))
  val C_PRODUITS_CHIM: Layer = Layer(26, "Canalisations de transport de matières dangereuses : Produits chimiques", WMS.code, "http://georisques.gouv.fr/services?", Some("C_PRODUITS_CHIM"))
  val MASSE_EAU_SOUTERRAINE: Layer = Layer(27, "Masse d\"eau souterraine Métropole", WMS.code, "http://services.sandre.eaufrance.fr/geo/mdo_FXX?", Some("MasseDEauSouterraine"))
  val REGION_BIOGEOGRAPHIQUE: Layer = Layer(28, "Régions biogéographique", WMS.code, "http://ws.carmencarto.fr/WMS/119/fxx_ref?", Some("MNHN___INPN___Metropole"))
  val RESEAU_ELECTRIQUE: Layer = Layer(29, "Réseau éléctrique", WMS.code, "https://carto.atlasante.fr/cgi-bin/mapserv?", Some("MetropoleReseauelectriqueBDTop"))
  val TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS: Layer = Layer(30, "Territoires à Risques Importants d\"Inondation", WMS.code, "http://ws.carmen.developpement-durable.gouv.fr/WMS/203/communes_tri?", Some("Territoires_a_Risques_Importants_d_Inondation"))
  val PPRN_COMMUNE_RISQINOND_APPROUV: Layer = Layer(31, "Communes concernées par un PPR Inondation approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRN_COMMUNE_RISQINOND_APPROUV"))
  val PPRT_COMMUNE_RISQIND_APPROUV: Layer = Layer(32, "Communes concernées par un PPR Risque industriel approuvé", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_RISQIND_APPROUV"))
  val PPRT_COMMUNE_GASPAR: Layer = Layer(33, "Communes concernées par un PPR technologiques", WMS.code, "http://georisques.gouv.fr/services?", Some("PPRT_COMMUNE_GASPAR"))
  /**
   * This is the only layer built with KML.code. Its URL points directly at a .kml file rather than
   * at a service endpoint ending in a query separator.
   */
  val EPCI: Layer = Layer(34, "EPCI", KML.code, "https://maps.example/kml/EPCI_2018.kml", Some("EPCI"))

  /**
   * LAYERS holds all thirty-five layers, each exactly once. They are not in id order: the first
   * nineteen are sorted by val name, for example AAC_FRA, CONTRAT_MILIEU, ENTITES_O1_NV1, and the
   * rest follow ids 19 to 34. A caller that needs id order has to sort them itself, and a new
   * layer must be added here by hand to appear in this list.
   */
  val LAYERS = Seq(
    AAC_FRA,
    CONTRAT_MILIEU,
    ENTITES_O1_NV1,
    ENTITES_O1_NV2,
    ENTITES_O1_NV3,
    HYDRO_ECO_REGION_2,
    PGC_FXX,
    PLAN_EAU,
    REM_NAPPE,
    REM_NAPPE_FIABILITE,
    RISQUE_INNONDATION,
    SAGE,
    SCAN_F_GEOL250,
    SEG_DPF,
    TER_HYDRO_ENT_VIGICRUE,
    TRON_HYDRO_ENT_VIGICRUE,
    TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX,
    ZONE_SENSIBLE_FXX,
    ZRE,
    IDPR_50M,
    S2_2016_ALL_FEATURES,
    S2_2016_ALL_FEATURES_20M,
    VALIDITE_2016,
    CONFIANCE_2016,
    C_GAZ,
    C_HYDROCARBURES,
    C_PRODUITS_CHIM,
    MASSE_EAU_SOUTERRAINE,
    REGION_BIOGEOGRAPHIQUE,
    RESEAU_ELECTRIQUE,
    TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS,
    PPRN_COMMUNE_RISQINOND_APPROUV,
    PPRT_COMMUNE_RISQIND_APPROUV,
    PPRT_COMMUNE_GASPAR,
    EPCI
  )

  /**
   * Theme ids are wrapped in Some so they can be passed straight into LayerTheme's second
   * argument. The wrapped numbers run from 0 to 11, and each one is distinct.
   */
  val PIEZOMETER_THEME_ID: Option[Int] = Some(0)
  val HYDROMETER_THEME_ID: Option[Int] = Some(1)
  val METEOROLOGY_THEME_ID: Option[Int] = Some(2)
  val HYDROMORPHOLOGY_THEME_ID: Option[Int] = Some(3)
  val HYDROBIOLOGY_THEME_ID: Option[Int] = Some(4)
  val PC_THEME_ID: Option[Int] = Some(5)
  val AGRO_THEME_ID: Option[Int] = Some(6)
  val INDUSTRY_THEME_ID: Option[Int] = Some(7)
  val WATERSUPPLY_THEME_ID: Option[Int] = Some(8)
  val ADMINISTRATION_THEME_ID: Option[Int] = Some(9)
  val NATURE_LANDSCAPE_THEME_ID: Option[Int] = Some(10)
  val GROUND_BASEMENT_THEME_ID: Option[Int] = Some(11)

  /**
   * Each link pairs a layer id with a theme id and a Some(n). Within each theme, n counts up from
   * 1 with no gaps: the ADMINISTRATION_THEME_ID entries run from 1 to 13, the PIEZOMETER_THEME_ID
   * entries from 1 to 5 (PGC_FXX is 4 and CONFIANCE_2016 is 5), and AGRO_THEME_ID from 1 to 4. A
   * layer added to a theme should take the next free number for that theme, not the next row of
   * this list.
   */
  val LAYERS_LINKS = Seq(
    LayerTheme(REM_NAPPE.id, PIEZOMETER_THEME_ID, Some(1)),
    LayerTheme(REM_NAPPE_FIABILITE.id, PIEZOMETER_THEME_ID, Some(2)),
    LayerTheme(ENTITES_O1_NV1.id, PIEZOMETER_THEME_ID, Some(3)),
    LayerTheme(ENTITES_O1_NV2.id, PC_THEME_ID, Some(1)),
    LayerTheme(ENTITES_O1_NV3.id, ADMINISTRATION_THEME_ID, Some(1)),
    LayerTheme(PLAN_EAU.id, WATERSUPPLY_THEME_ID, Some(1)),
    LayerTheme(TRON_HYDRO_ENT_VIGICRUE.id, ADMINISTRATION_THEME_ID, Some(2)),
    LayerTheme(TER_HYDRO_ENT_VIGICRUE.id, WATERSUPPLY_THEME_ID, Some(2)),
    LayerTheme(HYDRO_ECO_REGION_2.id, ADMINISTRATION_THEME_ID, Some(3)),
    LayerTheme(TRONCON_ELEM_MASSE_EAU_RIVIERE_FXX.id, ADMINISTRATION_THEME_ID, Some(4)),
    LayerTheme(AAC_FRA.id, ADMINISTRATION_THEME_ID, Some(5)),
    LayerTheme(SAGE.id, ADMINISTRATION_THEME_ID, Some(6)),
    LayerTheme(CONTRAT_MILIEU.id, ADMINISTRATION_THEME_ID, Some(7)),
    LayerTheme(ZONE_SENSIBLE_FXX.id, ADMINISTRATION_THEME_ID, Some(8)),
    LayerTheme(ZRE.id, GROUND_BASEMENT_THEME_ID, Some(1)),
    LayerTheme(PGC_FXX.id, PIEZOMETER_THEME_ID, Some(4)),
    LayerTheme(SEG_DPF.id, AGRO_THEME_ID, Some(1)),
    LayerTheme(RISQUE_INNONDATION.id, AGRO_THEME_ID, Some(2)),
    LayerTheme(SCAN_F_GEOL250.id, AGRO_THEME_ID, Some(3)),
    LayerTheme(IDPR_50M.id, AGRO_THEME_ID, Some(4)),
    LayerTheme(S2_2016_ALL_FEATURES.id, INDUSTRY_THEME_ID, Some(1)),
    LayerTheme(S2_2016_ALL_FEATURES_20M.id, INDUSTRY_THEME_ID, Some(2)),
    LayerTheme(VALIDITE_2016.id, INDUSTRY_THEME_ID, Some(3)),
    LayerTheme(CONFIANCE_2016.id, PIEZOMETER_THEME_ID, Some(5)),
    LayerTheme(C_GAZ.id, PC_THEME_ID, Some(2)),
    LayerTheme(C_HYDROCARBURES.id, METEOROLOGY_THEME_ID, Some(1)),
    LayerTheme(C_PRODUITS_CHIM.id, INDUSTRY_THEME_ID, Some(4)),
    LayerTheme(MASSE_EAU_SOUTERRAINE.id, ADMINISTRATION_THEME_ID, Some(9)),
    LayerTheme(REGION_BIOGEOGRAPHIQUE.id, ADMINISTRATION_THEME_ID, Some(10)),
    LayerTheme(RESEAU_ELECTRIQUE.id, ADMINISTRATION_THEME_ID, Some(11)),
    LayerTheme(TERRITOIRE_RISQUE_IMPORTANT_INONDATIONS.id, ADMINISTRATION_THEME_ID, Some(12)),
    LayerTheme(PPRN_COMMUNE_RISQINOND_APPROUV.id, ADMINISTRATION_THEME_ID, Some(13))
  )
}
