/*
 * Load callback for a GalleryImageFragment's image. Every outcome hides the progress bar. An error
 * also asks the fragment's host callback to show an error message with a retry action.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import dk.telmemex.app.R;
import dk.telmemex.app.util.CancellableCallback;

class ImageLoadCallback implements CancellableCallback<Void, Exception> {

	/**
	 * These fields are package-visible so that RetryClickListener can reach the fragment and
	 * restart the load.
	 */
	final GalleryImageFragment fragment;
	final ProgressBar progressBar;
	final ImageView imageView;
	final String imageUrl;

	ImageLoadCallback(GalleryImageFragment fragment, ProgressBar progressBar, ImageView imageView, String imageUrl) {
		this.fragment = fragment;
		this.progressBar = progressBar;
		this.imageView = imageView;
		this.imageUrl = imageUrl;
	}

	@Override
	public void onSuccess(Void aVoid) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError(Exception error) {
		progressBar.setVisibility(View.GONE);
		// The retry listener carries the same views and URL, so a retry reloads exactly this
		// image.
		fragment.getCallback().showError("SimpleGalleryImageItemFragment", fragment.getString(R.string.DEFAULT_ERROR_MESSAGE),
				error, fragment.getString(R.string.COMMON_RETRY_REQUEST), RetryClickListener.create(this, imageView, progressBar, imageUrl));
	}

	@Override
	public void onCancel() {
		progressBar.setVisibility(View.GONE);
	}
}
