/*
 * Robolectric tests for CoverPager, the cover gallery. Each test seeds the database through Seed
 * and opens the activity with the Intent extras a cover tap in Coleccion sends. It then checks the
 * page titles, the starting page, the activity title as pages change, and the cover URI each page
 * asks ImageLoader for. seedAndInitImageLoader runs before every test, so the loader exists and
 * refuses network loads by the time CoverPager binds its pages.
 */
package mx.com.taldelin.miscomicsmx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoverPagerTest {
    final Context context = RuntimeEnvironment.getApplication();
    CoverPager activity;
    ViewPager pager;

    @Before
    public void seedAndInitImageLoader() {
        // As MainActivity leaves it before a cover tap, but with no network for the covers.
        if (ImageLoader.getInstance().isInited()) {
            // Destroying a loader left by an earlier test lets init take a fresh configuration
            // bound to this test's context.
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // With network denied the loader still records the URI each view requested, which
        // pagesAskForEachCoverBySource reads, without fetching anything.
        ImageLoader.getInstance().denyNetworkDownloads(true);
        Seed.all(context);
    }

    /** Opens the gallery with the Intent that a tap on a cover in Coleccion makes. */
    void open(String intComic, String intArco) {
        Intent intent = new Intent(context, CoverPager.class);
        intent.putExtra("intComic", intComic);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (intArco != null) {
            intent.putExtra("intArco", intArco);
        }
        // setup() drives the activity through create, start and resume, so the pager already has
        // its adapter and first pages when it is looked up.
        activity = Robolectric.buildActivity(CoverPager.class, intent).setup().get();
        pager = (ViewPager) activity.findViewById(R.id.pager);
    }

    List<String> pageTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    @Test
    public void seriesGalleryOpensOnTappedComic() {
        // Comic 10 is Batman #5; the series gallery lists Batman issues 4, 5 and 6, so the tapped
        // comic is page 1.
        open("10", null);
        assertEquals(Arrays.asList(" #4", " #5", " #6 2\u00AA Variante 3\u00AA Impresi\u00F3n"), pageTitles());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(MainActivityTest.BATMAN_5, activity.getTitle().toString());
        pager.setCurrentItem(2);
        assertEquals(MainActivityTest.BATMAN_6, activity.getTitle().toString());
    }

    @Test
    public void arcGallerySpansSeriesAndStaysOnFirstPageWithoutMatch() {
        // With arc 7 the pages are the arc's comics 12 and 10, across both series; comic 13 is not
        // in that arc, so the pager stays on page 0.
        open("10", "7");
        assertEquals(Arrays.asList("Especial", MainActivityTest.BATMAN_5), pageTitles());
        assertEquals(1, pager.getCurrentItem());
        open("13", "7");
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void comicWithoutItsSeriesRowIsTitledByIssue() {
        // Series 3 has no tblseries row, so the title falls back to the issue part alone.
        Seed.exec(context, "UPDATE tblcomics SET intSerie = 3 WHERE intComic = 13");
        open("13", null);
        assertEquals(" #4", activity.getTitle().toString());
    }

    @Test
    public void pagesAskForEachCoverBySource() {
        open("10", null);
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(i).findViewById(R.id.coverfull));
            // The part after the last underscore is dropped, so only the source URI is compared.
            urls.add(loading.substring(0, loading.lastIndexOf('_')));
        }
        // ViewPager keeps one page on each side of the current one, so with page 1 current all
        // three Batman pages exist: no cover, site cover and S3 cover.
        assertEquals(3, urls.size());
        assertTrue(urls.toString(), urls.containsAll(Arrays.asList(
                "https://covers.example/nocovers/1/min/seo13.png",
                "https://covers.example/covers/1/min/seo10.jpg?dt=d10",
                "https://s3-us-west-2.amazonaws.com/img.covers.example/1/m/seo11.jpg?dt=d11")));
    }
}
