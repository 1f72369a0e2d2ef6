package mx.com.taldelin.miscomicsmx;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link Cover#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 */
public class Cover extends Fragment {
    String url;
    ImageView mImageView;
    PhotoViewAttacher mAttacher;

    public Cover() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment Cover.
     */
    public static Cover newInstance(String _url) {
        Cover fragment = new Cover();
        Bundle args = new Bundle();
        args.putString("url", _url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
        // The ImageLoader is a process-wide singleton and init must run only once, so it is
        // configured here only if nothing else initialized it. Coleccion's grid relies on it
        // already being initialized.
        if(!ImageLoader.getInstance().isInited()) {
            // Disk cache only, no memory cache, so full-size covers do not fill the heap. The
            // placeholder drawable shows while the image loads.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .delayBeforeLoading(100)
                    .showImageOnLoading(R.drawable.cover_none)
                    .build();
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity())
                    .defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.coverfull, container, false);
        mImageView = (ImageView) rootView.findViewById(R.id.coverfull);
        ImageLoader.getInstance().displayImage(url, mImageView);
        // Attaches pinch-zoom to the ImageView. This must run after the view is inflated and
        // found.
        mAttacher = new PhotoViewAttacher(mImageView);
        return rootView;
    }
}
