package mx.com.taldelin.miscomicsmx;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("mx.com.taldelin.miscomicsmx", MainActivity.class.getName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).create();
        ImageLoader.getInstance().denyNetworkDownloads(true);
        c.start().resume().visible();
        GridView grid = (GridView) c.get().findViewById(R.id.gridView);
        assertEquals(0, grid.getCount());
    }
}
