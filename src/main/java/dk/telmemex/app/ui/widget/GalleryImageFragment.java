/*
 * Fragment that shows one gallery image from a URL stored in its arguments. newInstance writes the
 * URL, and onCreateView reads it back, inflates the layout and starts the load. loadImage shows
 * the progress bar and hands an ImageLoadCallback to ImageUtils; that callback hides the bar again
 * on success, error or cancel. loadImage is package-visible so that RetryClickListener can restart
 * the same load.
 */
package dk.telmemex.app.ui.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dk.telmemex.app.R;
import dk.telmemex.app.ui.BaseFragment;
import dk.telmemex.app.util.ExtrasHelper;
import dk.telmemex.app.util.ImageUtils;

public class GalleryImageFragment extends BaseFragment {

    private static final String KEY_ARG_IMAGE_URL = "SimpleGalleryImageItemFragment.argImageUrl";

    public static GalleryImageFragment newInstance(String imageUrl) {
        GalleryImageFragment fragment = new GalleryImageFragment();
        ExtrasHelper.putString(fragment, KEY_ARG_IMAGE_URL, imageUrl);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A missing argument yields null, which is passed on to the loader unchanged.
        String imageUrl = ExtrasHelper.getString(this, KEY_ARG_IMAGE_URL, null);
        View rootView = inflater.inflate(R.layout.simple_gallery_image_item_fragment, container, false);
        ImageView imageView = rootView.findViewById(R.id.simple_gallery_image_item_fragment_imageview);
        ProgressBar progressBar = rootView.findViewById(R.id.simple_gallery_image_item_fragment_progressbar);
        loadImage(imageView, progressBar, imageUrl);
        return rootView;
    }

    void loadImage(ImageView imageView, ProgressBar progressBar, String imageUrl) {
        progressBar.setVisibility(View.VISIBLE);
        ImageUtils.loadImage(imageUrl, imageView, new ImageLoadCallback(this, progressBar, imageView, imageUrl));
    }

}
