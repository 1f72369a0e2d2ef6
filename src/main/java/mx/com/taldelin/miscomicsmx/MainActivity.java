/*
 * Launcher activity that initialises the process-wide ImageLoader if needed, adds a Coleccion
 * fragment to the content view on a fresh start, and turns each Uri the fragment reports into an
 * ACTION_VIEW activity start.
 */
package mx.com.taldelin.miscomicsmx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Launcher activity: sets up the ImageLoader that the grid uses and hosts the Coleccion fragment.
 */
public class MainActivity extends FragmentActivity implements Coleccion.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is a process singleton, so init runs only when nothing earlier has configured
        // it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // After recreation the fragment manager restores the existing Coleccion, and adding
        // another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new Coleccion())
                    .commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
