/*
 * Robolectric tests for the launcher flow: MainActivity hosts Coleccion, whose grid shows the
 * seeded collection or wish list. The tests check row order, the nocomics view, the two filter
 * spinners, cover taps and cover URIs. They also check reloading through update() and the passing
 * of a Uri up to the activity. The loader is destroyed before each test, and network downloads are
 * denied only once onCreate has initialised it again. Tests that need rows call Seed.all before
 * launch.
 */
package mx.com.taldelin.miscomicsmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;


import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The titles the grid and the CoverPager title show for comics 10 and 11; BATMAN_6 carries the
     * variant and printing text.
     */
    static final String BATMAN_5 = "Batman #5";
    static final String BATMAN_6 = "Batman #6 2\u00AA Variante 3\u00AA Impresi\u00F3n";
    final Context context = RuntimeEnvironment.getApplication();
    MainActivity activity;
    GridView grid;

    @Before
    public void resetImageLoader() {
        // MainActivity initialises the process-wide loader; start each test without one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Starts the launcher activity that the manifest names, with no network for the covers. */
    void launch() {
        // Resolving the manifest's launch intent also checks that MainActivity is the declared
        // launcher.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // Only create runs here: onCreate initialises the loader, and network downloads are denied
        // after that, before start and the first grid binding.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).create();
        ImageLoader.getInstance().denyNetworkDownloads(true);
        activity = controller.start().resume().visible().get();
        grid = (GridView) activity.findViewById(R.id.gridView);
    }

    Coleccion coleccion() {
        // Coleccion was added to android.R.id.content, so that id finds it.
        return (Coleccion) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    View cell(int position) {
        // No recycled view is passed, so each call builds and binds a fresh cell for that
        // position.
        return grid.getAdapter().getView(position, null, grid);
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            titles.add(((TextView) cell(i).findViewById(R.id.strComic)).getText().toString());
        }
        return titles;
    }

    void select(int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper; idling it runs the listener
        // before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsCollectionNewestFirst() {
        Seed.all(context);
        launch();
        // Newest additions come first: the comics were added as 10, 12 and 11, and the grid shows
        // them in reverse.
        assertEquals(Arrays.asList(BATMAN_6, "Especial", BATMAN_5), titles());
        assertEquals(View.GONE, activity.findViewById(R.id.nocomics).getVisibility());
    }

    @Test
    public void emptyCollectionShowsNocomics() {
        launch();
        // No Seed call, so the tables DBHelper creates are empty.
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocomics).getVisibility());
    }

    @Test
    public void filtroSwitchesToWishListAndBack() {
        Seed.all(context);
        launch();
        // Position 1 of filtro shows the wish list, which holds only comic 13.
        select(R.id.filtro, 1);
        assertEquals(Arrays.asList("Batman #4"), titles());
        select(R.id.filtro, 0);
        assertEquals(3, grid.getCount());
    }

    @Test
    public void filtro2Sorts() {
        Seed.all(context);
        launch();
        select(R.id.filtro2, 2);
        assertEquals(Arrays.asList(BATMAN_5, BATMAN_6, "Especial"), titles());
        select(R.id.filtro2, 4);
        assertEquals(Arrays.asList("Especial", BATMAN_5, BATMAN_6), titles());
    }

    @Test
    public void coverTapStartsCoverPager() {
        Seed.all(context);
        launch();
        // In the newest-first order cell 2 is comic 10, so the Intent must carry "10" as a string
        // extra.
        cell(2).findViewById(R.id.cover).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoverPager.class.getName(), started.getComponent().getClassName());
        assertEquals("10", started.getStringExtra("intComic"));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void gridAsksForEachCoverBySource() {
        Seed.all(context);
        launch();
        String[] urls = {
                "https://s3-us-west-2.amazonaws.com/img.taldelin.com.mx/1/s/seo11.jpg?dt=d11_",
                "https://taldelin.com.mx/nocovers/2/small/seo12.png_",
                "https://taldelin.com.mx/covers/1/small/seo10.jpg?dt=d10_"};
        // The cells follow the grid order 11, 12, 10, so each of the three cover sources is
        // checked once: S3, no cover and site.
        for (int i = 0; i < urls.length; i++) {
            String loading = ImageLoader.getInstance().getLoadingUriForView((android.widget.ImageView) cell(i).findViewById(R.id.cover));
            // startsWith leaves out the part after the underscore that the loader appends to the
            // requested URI.
            assertTrue(loading, loading.startsWith(urls[i]));
        }
    }

    @Test
    public void updateReloadsAfterARowIsAdded() {
        Seed.all(context);
        launch();
        // Comic 13 joins the collection as its latest entry, so after update() it leads the grid
        // and the count goes from 3 to 4.
        Seed.exec(context, "INSERT INTO tblcolecciones (intComic, datetime) VALUES (13, ?)", "2021-02-01");
        ((UpdateableFragment) coleccion()).update();
        assertEquals("Batman #4", titles().get(0));
        assertEquals(4, grid.getCount());
    }

    @Test
    public void buttonPressReachesActivityAsView() {
        launch();
        Uri uri = Uri.parse("https://example.com/comic/10");
        // onButtonPressed passes the Uri to the host listener, and
        // MainActivity.onFragmentInteraction turns it into an ACTION_VIEW start.
        coleccion().onButtonPressed(uri);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(uri, started.getData());
    }

    @Test
    public void hostWithoutListenerIsRefused() {
        // A plain FragmentActivity does not implement OnFragmentInteractionListener.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        try {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Coleccion()).commit();
            // commit is asynchronous; executing pending transactions attaches the fragment now,
            // and the attach throws because the host lacks the listener.
            host.getSupportFragmentManager().executePendingTransactions();
            // This line is reached only if attaching did not throw, and an AssertionError is not
            // caught as a ClassCastException, so the test fails.
            throw new AssertionError("no ClassCastException");
        } catch (ClassCastException e) {
            assertTrue(e.getMessage(), e.getMessage().endsWith(" must implement OnFragmentInteractionListener"));
        }
    }
}
