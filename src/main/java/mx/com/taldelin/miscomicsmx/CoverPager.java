/*
 * Shows a swipeable pager of comic covers drawn from the local SQLite database, either every comic
 * of one story arc or every comic in the same series as a chosen comic. onCreate reads the comic
 * id and optional arc id from the Intent, and only then builds the adapter. The adapter's
 * constructor runs the query and fills the activity's shared comics list, whose indexes are the
 * pager positions. setCurrentComic and the page listener look comics up in that same list to pick
 * the starting page and keep the window title in step with the visible cover.
 */
package mx.com.taldelin.miscomicsmx;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

public class CoverPager extends FragmentActivity {

    private ViewPager mPager;

    private PagerAdapter mPagerAdapter;
    /**
     * Id of the comic to open on, kept as a String and matched with equals against the id column
     * read as text.
     */
    String intComic;
    /**
     * Filled only by the adapter's constructor and read by setCurrentComic, the page listener and
     * the adapter, so it is null until that constructor has run.
     */
    ArrayList<Comic> comics;

    /**
     * Stays "" in arc mode; in series mode it is set to the series id of the first row loaded.
     */
    String intSerie="";
    /**
     * An empty value selects series mode; any other value selects arc mode and is bound as the arc
     * id in the query.
     */
    String intArco="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_pager);

        //Obtenemos los datos del Intent
        Intent intent = getIntent();
        if (intent != null) {
            intComic = intent.getStringExtra("intComic");
            if (intent.hasExtra("intArco")) {
                intArco = intent.getStringExtra("intArco");
            }
        }

        mPager = (ViewPager) findViewById(R.id.pager);
        // Must follow the Intent reading, because the constructor reads intArco and intComic to
        // choose and run its query and fills comics.
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // Must run after the adapter exists, since it searches comics and moves the pager; the
        // listener is attached afterwards, so this first title is set by setCurrentComic itself.
        setCurrentComic(intComic);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // The position indexes comics directly because getCount returns comics.size().
                Comic comic = comics.get(position);
                // The window title always includes the series name, even in series mode where page
                // titles leave it out.
                setTitle(getstrComic(comic.txtComic, comic.intIssue, comic.strVariante, comic.intImpresion, comic.strSerie));
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    public void setCurrentComic(String intComic) {

        // Linear search where the first matching id wins; if nothing matches, the pager stays on
        // page 0 and the title is left unchanged.
        for (int i = 0; i < comics.size();i++) {
            Comic c = comics.get(i);
            if (c.intComic.equals(intComic)) {
                // Set here because the page-change listener is not attached yet when onCreate
                // makes this call, so onPageSelected would not update the title.
                setTitle(getstrComic(c.txtComic, c.intIssue, c.strVariante, c.intImpresion, c.strSerie));
                mPager.setCurrentItem(i);
                break;
            }
        }

    }

    /**
     * Uses the stored title unless it is empty or the literal text "null", then builds one from
     * series, issue, variant and printing. Example: serie "Batman", issue "5", variant "2",
     * printing "0" gives "Batman #5 2ª Variante". A "0" variant or printing is left out of the
     * title, and so is a null series name.
     */
    private String getstrComic(String txtComic, String c_intIssue, String c_strVariante, String c_intImpresion, String c_strSerie) {
        if (txtComic.equals("null") || txtComic.equals("")) {
            // With an empty or null series this yields a leading space, e.g. issue "5" gives "
            // #5".
            txtComic = (c_strSerie == null || c_strSerie.equals("") ? "" : c_strSerie) + " #" + c_intIssue;

            if (!c_strVariante.equals("0")) {
                txtComic+= " " + c_strVariante + "ª Variante";
            }

            if (!c_intImpresion.equals("0")) {
                txtComic+= " " + c_intImpresion + "ª Impresión";
            }
        }

        return txtComic;
    }

    /**
     * Pager adapter that shows one cover per comic of the arc, or of the
     * series of the selected comic.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {

            super(fm);
            comics = new ArrayList<>();
            Comic comic;
            Cursor c;
            //Realizamos la busqueda de los datos
            // Gets the data repository in write mode
            SQLiteDatabase db = new DBHelper(getApplicationContext()).getWritableDatabase();

            // Arc mode loads every comic of the arc; otherwise, in the else branch, every comic
            // sharing the selected comic's series is loaded.
            if (!intArco.equals("")) {
                // The LEFT JOIN keeps comics whose series row is absent, leaving strSerie null,
                // which getstrComic handles; rows sort by print date, then issue.
                c = db.rawQuery("SELECT tblcomics.*,tblseries.strSerie FROM tblcomics LEFT JOIN tblseries ON tblseries.intSerie=tblcomics.intSerie " +
                        "WHERE tblcomics.intArco=? ORDER BY dateImpreso ASC, intIssue ASC", new String[]{intArco});
                while (c.moveToNext()) {
                    Integer intS3=c.getInt(c.getColumnIndex("intS3"));
                    Integer intPortada=c.getInt(c.getColumnIndex("intPortada"));
                    String strSEO=c.getString(c.getColumnIndex("strSEO"));
                    String intSerie=c.getString(c.getColumnIndex("intSerie"));
                    String dateUpdate=c.getString(c.getColumnIndex("dateUpdate"));

                    // Picks one of three cover URL forms: intS3 = 1 wins whatever intPortada is;
                    // otherwise intPortada = 1 gives the second form; both 0 gives the third, a
                    // .png without the dt parameter. The dt parameter carries dateUpdate, so a
                    // changed row yields a different URL.
                    String url=intS3 == 1 ? "https://s3-us-west-2.amazonaws.com/img.covers.example/"+intSerie+"/m/"+strSEO+".jpg?dt="+dateUpdate :
                                intPortada == 1 ? "https://covers.example/covers/"+intSerie+"/min/"+strSEO+".jpg?dt="+dateUpdate :
                                    "https://covers.example/nocovers/"+intSerie+"/min/"+strSEO+".png";

                    comic = new Comic(c.getString(c.getColumnIndex("intComic")),
                            c.getString(c.getColumnIndex("txtComic")),
                            c.getString(c.getColumnIndex("intIssue")),
                            c.getString(c.getColumnIndex("strVariante")),
                            c.getString(c.getColumnIndex("intImpresion")),
                            c.getString(c.getColumnIndex("strSerie")),
                            c.getString(c.getColumnIndex("txtIncluidos")),
                            url);
                    comics.add(comic);
                }
            } else {
                //Consultamos al SQLite los comics de la serie
                c = db.rawQuery("SELECT tblcomics.*,tblseries.strSerie FROM tblcomics LEFT JOIN tblseries ON tblseries.intSerie=tblcomics.intSerie " +
                        "WHERE tblcomics.intSerie=(SELECT intSerie FROM tblcomics WHERE intComic=?) ORDER BY dateImpreso ASC, intIssue ASC", new String[]{String.valueOf(intComic)});
                while (c.moveToNext()) {
                    // Here intSerie still names the activity field, recording the first row's
                    // series id; the local declared a few lines below shadows it only from its
                    // declaration on.
                    if (intSerie.equals("")) {
                        intSerie = c.getString(c.getColumnIndex("intSerie"));
                    }

                    Integer intS3=c.getInt(c.getColumnIndex("intS3"));
                    Integer intPortada=c.getInt(c.getColumnIndex("intPortada"));
                    String strSEO=c.getString(c.getColumnIndex("strSEO"));
                    String intSerie=c.getString(c.getColumnIndex("intSerie"));
                    String dateUpdate=c.getString(c.getColumnIndex("dateUpdate"));

                    String url=intS3 == 1 ? "https://s3-us-west-2.amazonaws.com/img.covers.example/"+intSerie+"/m/"+strSEO+".jpg?dt="+dateUpdate :
                            intPortada == 1 ? "https://covers.example/covers/"+intSerie+"/min/"+strSEO+".jpg?dt="+dateUpdate :
                                    "https://covers.example/nocovers/"+intSerie+"/min/"+strSEO+".png";

                    comic = new Comic(c.getString(c.getColumnIndex("intComic")),
                            c.getString(c.getColumnIndex("txtComic")),
                            c.getString(c.getColumnIndex("intIssue")),
                            c.getString(c.getColumnIndex("strVariante")),
                            c.getString(c.getColumnIndex("intImpresion")),
                            c.getString(c.getColumnIndex("strSerie")),
                            c.getString(c.getColumnIndex("txtIncluidos")),
                            url);
                    comics.add(comic);
                }
            }

            // Safe to close both the cursor and the database once either loop ends, since every
            // value needed was copied into Comic objects.
            c.close();

            db.close();
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new Cover fragment from the stored URL; FragmentStatePagerAdapter
            // may destroy off-screen fragments and call this again later.
            Comic comic = comics.get(position);
            //Cargamos la portada
            return Cover.newInstance(comic.url);
        }

        @Override
        public int getCount() {
            return comics.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Comic comic = comics.get(position);
            // In series mode the series name is passed as "", so the built title starts with " #";
            // e.g. issue "7", variant "0", printing "0" gives " #7".
            return !intArco.equals("") ? getstrComic(comic.txtComic, comic.intIssue, comic.strVariante, comic.intImpresion, comic.strSerie) : getstrComic(comic.txtComic, comic.intIssue, comic.strVariante, comic.intImpresion, "");
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page fragment whenever
            // notifyDataSetChanged is called, instead of reusing existing ones.
            return POSITION_NONE;
        }
    }

    /**
     * Holds one row's columns as Strings plus the cover URL derived from it, so the list outlives
     * the closed cursor.
     */
    class Comic {
        String intComic;
        String txtComic;
        String intIssue;
        String strVariante;
        String intImpresion;
        String strSerie;
        String txtIncluidos;
        String url;

        Comic(String intComic, String txtComic, String intIssue, String strVariante, String intImpresion, String strSerie, String txtIncluidos, String url) {
            this.intComic = intComic;
            this.txtComic = txtComic;
            this.intIssue = intIssue;
            this.strVariante = strVariante;
            this.intImpresion = intImpresion;
            this.strSerie = strSerie;
            this.txtIncluidos = txtIncluidos;
            this.url = url;
        }
    }
}
