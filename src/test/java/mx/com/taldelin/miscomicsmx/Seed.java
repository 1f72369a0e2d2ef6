package mx.com.taldelin.miscomicsmx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Test data, written through DBHelper: series 1 "Batman" and 2 "Superman"; comics 10 (Batman #5,
 * site cover, arc 7), 11 (Batman #6, 2nd variant, 3rd printing, S3 cover), 12 ("Especial",
 * Superman, no cover, arc 7, oldest) and 13 (Batman #4, no cover). The collection holds 10, 12
 * and 11, added in that order; the wish list holds 13.
 */
class Seed {
    /**
     * intPortada 0 means no cover and intS3 1 picks the S3 cover source, as the URL tests show.
     */
    static final Object[][] COMICS = {
            // intComic, intSerie, intIssue, strVariante, intImpresion, dateImpreso, intArco, txtComic, intPortada, intS3
            {10, 1, 5, 0, 0, "2020-03-01", 7, "", 1, 0},
            {11, 1, 6, 2, 3, "2020-04-01", 0, "", 1, 1},
            {12, 2, 1, 0, 0, "2019-01-01", 7, "Especial", 0, 0},
            {13, 1, 4, 0, 0, "2020-02-01", 0, "", 0, 0},
    };

    static void all(Context context) {
        exec(context, "INSERT INTO tblseries (intSerie, strSerie, intEditorial, strSEO, dateUpdate) VALUES (1, ?, 1, '', ''), (2, ?, 1, '', '')",
                "Batman", "Superman");
        for (Object[] c : COMICS) {
            exec(context, "INSERT INTO tblcomics (intComic, intSerie, intIssue, strVariante, intImpresion, dateImpreso, intArco, txtComic, intPortada, intS3, "
                    + "dblPortada, strSEO, intOrden, txtIncluidos, dateUpdate, intTotal, dateUpdateInfo) VALUES (?,?,?,?,?,?,?,?,?,?, 0, ?, 0, '', ?, 0, '')",
                    c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], "seo" + c[0], "d" + c[0]);
        }
        // The datetimes fix the newest-first order as 11, 12, 10.
        exec(context, "INSERT INTO tblcolecciones (intComic, datetime) VALUES (10, ?), (12, ?), (11, ?)", "2021-01-01", "2021-01-02", "2021-01-03");
        exec(context, "INSERT INTO tblwish (intUsuario, intComic, datetime) VALUES (0, 13, ?)", "2021-01-01");
    }

    static void exec(Context context, String sql, Object... args) {
        // A new helper per statement, closed after use, so each write is stored before an activity
        // opens its own connection.
        SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
        db.execSQL(sql, args);
        db.close();
    }
}
