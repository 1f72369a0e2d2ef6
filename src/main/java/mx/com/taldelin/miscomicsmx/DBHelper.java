/*
 * Creates and migrates the local SQLite database "miscomicsmx" through SQLiteOpenHelper, which
 * calls onCreate when no database file exists and onUpgrade when the stored version is lower than
 * the one given to the constructor. onCreate builds the full current schema in one pass, while
 * onUpgrade replays numbered steps so an older install reaches the same tables. The two paths have
 * to stay in agreement: any column or table added in an upgrade step also appears in the onCreate
 * definitions, which is why tblcomics in onCreate already carries the columns later added by ALTER
 * TABLE.
 */
package mx.com.taldelin.miscomicsmx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    //Version
    private static final int DATABASE_VERSION = 6;

    //Constructor
    public DBHelper(Context context) {
        // The null factory selects the default cursor factory; the version passed here is what
        // SQLiteOpenHelper compares with the stored version to decide whether onUpgrade runs.
        super(context, "miscomicsmx", null, DATABASE_VERSION);
    }

    /**
     * Runs only for a new database file, so an existing install never sees these statements and
     * only gets changes through onUpgrade.
     */
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS. The tblcomics definition already includes intS3,
        // dateUpdateInfo and dblCalificacion, matching what upgrade steps 3 to 5 add.
        // tblcalendario_update's UNIQUE(dateMonth, intEditorial) ON CONFLICT REPLACE makes a
        // repeated month and publisher pair overwrite the earlier row. tblcolecciones, tblwish and
        // the insert tables allow one row per comic via UNIQUE intComic. The dblPrecio default is
        // written as the text '0.0', which REAL affinity stores as the number 0.0.
        String[] sqlList = {
                "CREATE TABLE IF NOT EXISTS tblseries (intSerie INTEGER NOT NULL PRIMARY KEY, strSerie TEXT NOT NULL, intEditorial INTEGER NOT NULL, dateInicio TEXT DEFAULT NULL, dateFinal TEXT DEFAULT NULL, strPais TEXT DEFAULT NULL, strSEO TEXT NOT NULL, dateUpdate TEXT NOT NULL, txtSearch TEXT NOT NULL DEFAULT '',intComics INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE IF NOT EXISTS tblcomics (intComic INTEGER NOT NULL PRIMARY KEY," +
                        "intSerie INTEGER NOT NULL," +
                        "intIssue REAL NOT NULL," +
                        "strVariante INTEGER NOT NULL DEFAULT 1," +
                        "intImpresion INTEGER NOT NULL," +
                        "dateImpreso TEXT NOT NULL," +
                        "dblPortada REAL NOT NULL," +
                        "strSEO TEXT NOT NULL," +
                        "intArco INTEGER NOT NULL," +
                        "intOrden INTEGER NOT NULL," +
                        "txtIncluidos TEXT NOT NULL," +
                        "dateUpdate TEXT NOT NULL," +
                        "txtComic TEXT NOT NULL," +
                        "intPortada INTEGER NOT NULL," +
                        "txtSearch TEXT NOT NULL DEFAULT ''," +
                        "intTotal INTEGER NOT NULL," +
                        " intS3 INTEGER NOT NULL DEFAULT 0," +
                        "dateUpdateInfo TEXT NOT NULL DEFAULT ''," +
                        "dblCalificacion REAL NOT NULL DEFAULT 0.0)",
                "CREATE TABLE IF NOT EXISTS tblarcos (intArco INTEGER NOT NULL PRIMARY KEY, strArco TEXT NOT NULL, strPais TEXT NOT NULL, dateInicio TEXT DEFAULT NULL, dateFinal TEXT DEFAULT NULL, intCompletado INTEGER NOT NULL, strSEO TEXT NOT NULL, dateUpdate TEXT NOT NULL, bgcolor TEXT DEFAULT NULL, intComicCover INTEGER NOT NULL, intArcoPadre INTEGER NOT NULL, txtSearch TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblcalificaciones (intRegistro INTEGER NOT NULL PRIMARY KEY, txtUsuario TEXT NOT NULL, intCal INTEGER NOT NULL, intUsuario INTEGER NOT NULL, intComic INTEGER NOT NULL, txtReview TEXT, datetime TEXT NOT NULL,intRespuesta INTEGER NOT NULL,txtImagen TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblcolecciones (intRegistro INTEGER PRIMARY KEY, intComic INTEGER NOT NULL UNIQUE, dblPrecio REAL NOT NULL DEFAULT '0.0', datetime TEXT NOT NULL, intRemoto INTEGER NOT NULL DEFAULT 0)",
                "CREATE TABLE IF NOT EXISTS tbleditoriales (intEditorial INTEGER NOT NULL PRIMARY KEY, intPadre INTEGER NOT NULL, strEditorial TEXT NOT NULL, strSEO TEXT NOT NULL,dateUpdate TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tbleditoriales_padre (intEditorial INTEGER NOT NULL PRIMARY KEY,strEditorial TEXT NOT NULL, strSEO TEXT NOT NULL,dateUpdate TEXT NOT NULL)",

                "CREATE TABLE IF NOT EXISTS tblcalendario_update (intUpdate INTEGER NOT NULL PRIMARY KEY,dateMonth TEXT NOT NULL, intEditorial INTEGER NOT NULL, datetime TEXT NOT NULL, UNIQUE (dateMonth,intEditorial) ON CONFLICT REPLACE)",
                "CREATE TABLE IF NOT EXISTS tblarcos_update (intUpdate INTEGER NOT NULL PRIMARY KEY, intArco INTEGER NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblseries_update (intSerie INTEGER NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblseriesfiltro_update (intEditorial TEXT NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                //Este para borrar
                "CREATE TABLE IF NOT EXISTS tblcolecciones_delete (intUsuario INTEGER NOT NULL, intComic INTEGER NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblcolecciones_insert (intComic INTEGER NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblsearchw (intUsuario INTEGER NOT NULL, txtSearch TEXT NOT NULL UNIQUE, datetime TEXT NOT NULL)",

                "CREATE TABLE IF NOT EXISTS tblwish (intUsuario INTEGER NOT NULL, intComic INTEGER NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblwish_insert (intComic INTEGER NOT NULL UNIQUE, datetime TEXT NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblwish_delete (intUsuario INTEGER NOT NULL, intComic INTEGER NOT NULL)",

                "CREATE TABLE IF NOT EXISTS tblpl_tiendas (intTienda INTEGER NOT NULL PRIMARY KEY, txtTienda TEXT NOT NULL, txtDireccion TEXT NOT NULL,intER INTEGER NOT NULL,dblLatitud REAL NOT NULL, dblLongitud REAL NOT NULL, WS TEXT NOT NULL, FBID TEXT NOT NULL, TWID TEXT NOT NULL,txtPhone TEXT NOT NULL, datetime TEXT NOT NULL,intActivo INTEGER NOT NULL)",
                "CREATE TABLE IF NOT EXISTS tblpl_comics (intRegistro INTEGER NOT NULL PRIMARY KEY, intComic INTEGER NOT NULL, intTienda INTEGER NOT NULL, txtURL TEXT NOT NULL,intActivo INTEGER NOT NULL)"
        };

        // Statements run one per execSQL call in array order; SQLiteOpenHelper wraps onCreate in a
        // transaction, so an exception in any statement rolls back the tables created before it.
        int i;
        for (i=0; i < sqlList.length; i++) {
            db.execSQL(sqlList[i]);
        }
    }

    //Se lanza la migración si los datos son menores DATABASE_VERSION
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks below use separate ifs, not else-if, so they run cumulatively in ascending
        // order: a version 1 database runs all five, while oldVersion 3 runs only the blocks for
        // versions below 4, 5 and 6.
        int i;

        // Drops and recreates tblseries, tblcomics and tblcolecciones, losing their rows, and
        // empties the four update-tracking tables. The recreated tblcomics deliberately lacks
        // intS3, dateUpdateInfo and dblCalificacion, since the later blocks add them with ALTER
        // TABLE; adding them here would make those ALTERs fail with a duplicate column.
        if (oldVersion < 2) {
            String[] sqlList = {
                    "DROP TABLE IF EXISTS tblseries",
                    "DROP TABLE IF EXISTS tblcomics",
                    "DROP TABLE IF EXISTS tblcolecciones",

                    "DELETE FROM tblseriesfiltro_update",
                    "DELETE FROM tblcalendario_update",
                    "DELETE FROM tblarcos_update",
                    "DELETE FROM tblseries_update",

                    "CREATE TABLE IF NOT EXISTS tblseries (intSerie INTEGER NOT NULL PRIMARY KEY, strSerie TEXT NOT NULL, intEditorial INTEGER NOT NULL, dateInicio TEXT DEFAULT NULL, dateFinal TEXT DEFAULT NULL, strPais TEXT DEFAULT NULL, strSEO TEXT NOT NULL, dateUpdate TEXT NOT NULL, txtSearch TEXT NOT NULL DEFAULT '',intComics INTEGER NOT NULL DEFAULT 0)",
                    "CREATE TABLE IF NOT EXISTS tblcomics (intComic INTEGER NOT NULL PRIMARY KEY," +
                            "intSerie INTEGER NOT NULL," +
                            "intIssue REAL NOT NULL," +
                            "strVariante INTEGER NOT NULL DEFAULT 1," +
                            "intImpresion INTEGER NOT NULL," +
                            "dateImpreso TEXT NOT NULL," +
                            "dblPortada REAL NOT NULL," +
                            "strSEO TEXT NOT NULL," +
                            "intArco INTEGER NOT NULL," +
                            "intOrden INTEGER NOT NULL," +
                            "txtIncluidos TEXT NOT NULL," +
                            "dateUpdate TEXT NOT NULL," +
                            "txtComic TEXT NOT NULL," +
                            "intPortada INTEGER NOT NULL," +
                            "txtSearch TEXT NOT NULL DEFAULT ''," +
                            "intTotal INTEGER NOT NULL)",
                    "CREATE TABLE IF NOT EXISTS tblcolecciones (intRegistro INTEGER PRIMARY KEY, intComic INTEGER NOT NULL UNIQUE, dblPrecio REAL NOT NULL DEFAULT '0.0', datetime TEXT NOT NULL, intRemoto INTEGER NOT NULL DEFAULT 0)"
            };

            for (i=0; i < sqlList.length; i++) {
                db.execSQL(sqlList[i]);
            }
        }

        // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given; existing
        // rows get 0, so the cover pager builds their URLs from intPortada instead of the first
        // URL form.
        if (oldVersion < 3) {
            String[] sqlList = {
                    "ALTER TABLE tblcomics ADD COLUMN intS3 INTEGER NOT NULL DEFAULT 0"};

            for (i=0; i < sqlList.length; i++) {
                db.execSQL(sqlList[i]);
            }
        }

        // Existing rows get the empty string for dateUpdateInfo, the same default onCreate
        // declares.
        if (oldVersion < 4) {
            String[] sqlList = {
                    "ALTER TABLE tblcomics ADD COLUMN dateUpdateInfo TEXT NOT NULL DEFAULT ''"};

            for (i=0; i < sqlList.length; i++) {
                db.execSQL(sqlList[i]);
            }
        }

        // Drops and recreates tblcalificaciones, discarding any stored ratings, then adds
        // dblCalificacion to tblcomics with 0.0 for existing rows.
        if (oldVersion < 5) {
            String[] sqlList = {
                    "DROP TABLE IF EXISTS tblcalificaciones",
                    "CREATE TABLE IF NOT EXISTS tblcalificaciones (intRegistro INTEGER NOT NULL PRIMARY KEY, txtUsuario TEXT NOT NULL, intCal INTEGER NOT NULL, intUsuario INTEGER NOT NULL, intComic INTEGER NOT NULL, txtReview TEXT, datetime TEXT NOT NULL,intRespuesta INTEGER NOT NULL,txtImagen TEXT NOT NULL)",
                    "ALTER TABLE tblcomics ADD COLUMN dblCalificacion REAL NOT NULL DEFAULT 0.0"
            };

            for (i=0; i < sqlList.length; i++) {
                db.execSQL(sqlList[i]);
            }
        }

        // Creates the two store tables with the same columns as onCreate; IF NOT EXISTS keeps this
        // step harmless if they already exist.
        if (oldVersion < 6) {
            String[] sqlList = {
                    "CREATE TABLE IF NOT EXISTS tblpl_tiendas (intTienda INTEGER NOT NULL PRIMARY KEY , txtTienda TEXT NOT NULL, txtDireccion TEXT NOT NULL,intER INTEGER NOT NULL,dblLatitud REAL NOT NULL, dblLongitud REAL NOT NULL, WS TEXT NOT NULL, FBID TEXT NOT NULL, TWID TEXT NOT NULL,txtPhone TEXT NOT NULL, datetime TEXT NOT NULL,intActivo INTEGER NOT NULL)",
                    "CREATE TABLE IF NOT EXISTS tblpl_comics (intRegistro INTEGER NOT NULL PRIMARY KEY, intComic INTEGER NOT NULL, intTienda INTEGER NOT NULL, txtURL TEXT NOT NULL,intActivo INTEGER NOT NULL)"
            };

            for (i=0; i < sqlList.length; i++) {
                db.execSQL(sqlList[i]);
            }
        }
    }
}
