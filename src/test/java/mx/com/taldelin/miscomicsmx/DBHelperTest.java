/*
 * Robolectric tests for DBHelper's schema handling. A fresh install and databases left at versions
 * 5 and 1 are opened through DBHelper. Each must end at version 6 with the newer tblcomics columns
 * and the store tables. oldDatabase writes the prior file at the path DBHelper opens, so
 * DBHelper's upgrade path runs on the next getReadableDatabase. column and tables read values from
 * a query cursor or from sqlite_master.
 */
package mx.com.taldelin.miscomicsmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** Writes a database at the given version, as an older release of the app left it, still open. */
    SQLiteDatabase oldDatabase(int version, String... sql) {
        // openOrCreateDatabase does not create missing directories, so the databases folder is
        // made first.
        context.getDatabasePath("miscomicsmx").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("miscomicsmx"), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        // SQLiteOpenHelper compares this stored user_version with its own version to choose
        // between onCreate and onUpgrade.
        db.setVersion(version);
        // The database is returned still open; each caller closes it before DBHelper opens the
        // same file.
        return db;
    }

    static List<String> column(SQLiteDatabase db, String sql, String name) {
        List<String> values = new ArrayList<>();
        Cursor c = db.rawQuery(sql, null);
        while (c.moveToNext()) {
            // getColumnIndex gives -1 for an unknown name, so name must match a column the query
            // returns exactly.
            values.add(c.getString(c.getColumnIndex(name)));
        }
        c.close();
        return values;
    }

    static List<String> tables(SQLiteDatabase db) {
        return column(db, "SELECT name FROM sqlite_master WHERE type='table'", "name");
    }

    static void assertVersion6Columns(SQLiteDatabase db) {
        assertEquals(6, db.getVersion());
        assertTrue(column(db, "PRAGMA table_info(tblcomics)", "name").containsAll(Arrays.asList("intS3", "dateUpdateInfo", "dblCalificacion")));
        assertTrue(tables(db).containsAll(Arrays.asList("tblpl_tiendas", "tblpl_comics")));
    }

    @Test
    public void newInstallHasEveryTable() {
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        assertVersion6Columns(db);
        assertTrue(tables(db).containsAll(Arrays.asList("tblseries", "tblcomics", "tblarcos", "tblcalificaciones",
                "tblcolecciones", "tbleditoriales", "tbleditoriales_padre", "tblcalendario_update", "tblarcos_update",
                "tblseries_update", "tblseriesfiltro_update", "tblcolecciones_delete", "tblcolecciones_insert",
                "tblsearchw", "tblwish", "tblwish_insert", "tblwish_delete")));
        // As on an upgraded install, a comic row needs no dateUpdateInfo.
        db.execSQL("INSERT INTO tblcomics (intComic, intSerie, intIssue, intImpresion, dateImpreso, dblPortada, strSEO, intArco, "
                + "intOrden, txtIncluidos, dateUpdate, txtComic, intPortada, intTotal) VALUES (1, 1, 1, 0, ?, 0, ?, 0, 0, ?, ?, ?, 0, 0)",
                new Object[]{"", "", "", "", ""});
        db.close();
    }

    @Test
    public void version5GainsTheStoreTables() {
        // This version-5 table already has the newer columns, so the upgrade must add only the two
        // store tables.
        oldDatabase(5, "CREATE TABLE tblcomics (intComic INTEGER PRIMARY KEY, intS3 INTEGER, dateUpdateInfo TEXT, dblCalificacion REAL)").close();
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        assertVersion6Columns(db);
        db.close();
    }

    @Test
    public void version1IsRebuiltAndItsSyncMarkersCleared() {
        // A minimal version-1 schema holding only the tables the upgrade is expected to touch.
        SQLiteDatabase old = oldDatabase(1,
                "CREATE TABLE tblseries (intSerie INTEGER PRIMARY KEY)",
                "CREATE TABLE tblcomics (intComic INTEGER PRIMARY KEY)",
                "CREATE TABLE tblcolecciones (intComic INTEGER)",
                "CREATE TABLE tblseriesfiltro_update (intEditorial TEXT, datetime TEXT)",
                "CREATE TABLE tblcalendario_update (dateMonth TEXT)",
                "CREATE TABLE tblarcos_update (intArco INTEGER)",
                "CREATE TABLE tblseries_update (intSerie INTEGER, datetime TEXT)");
        // Rows go into both sync marker tables so the test can see them cleared.
        old.execSQL("INSERT INTO tblseriesfiltro_update VALUES (?, ?)", new Object[]{"1", "2016-01-01"});
        old.execSQL("INSERT INTO tblseries_update VALUES (?, ?)", new Object[]{1, "2016-01-01"});
        old.close();
        SQLiteDatabase db = new DBHelper(context).getReadableDatabase();
        assertVersion6Columns(db);
        // Both marker tables come back empty after the upgrade rather than keeping the old rows.
        assertEquals(0, column(db, "SELECT * FROM tblseriesfiltro_update", "intEditorial").size());
        assertEquals(0, column(db, "SELECT * FROM tblseries_update", "intSerie").size());
        db.close();
    }
}
