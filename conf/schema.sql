-- Tables of the layers service; OnStartupModule seeds them.
CREATE TABLE IF NOT EXISTS carto_themes (
  id integer PRIMARY KEY,
  couleur text,
  ordre integer,
  nom text NOT NULL,
  themeaquadb boolean NOT NULL DEFAULT false
);

CREATE TABLE IF NOT EXISTS carto_couches (
  id integer PRIMARY KEY,
  nom text NOT NULL,
  typecouche integer NOT NULL,
  lien text NOT NULL,
  codecouches text,
  projection text
);

CREATE TABLE IF NOT EXISTS carto_couches_liens (
  idcouche integer NOT NULL,
  idtheme integer,
  ordre integer
);

CREATE TABLE IF NOT EXISTS utilisateurs_carto (
  login text,
  idtheme integer,
  idcouche integer,
  visible boolean,
  visibleaccueil boolean,
  visiblehydro boolean,
  visibleinstallation boolean,
  visiblepiezo boolean,
  visiblepluvio boolean,
  visiblequalito boolean,
  visiblereferentiels boolean,
  visibleunitesdistrib boolean,
  visibleunitesprod boolean
);
