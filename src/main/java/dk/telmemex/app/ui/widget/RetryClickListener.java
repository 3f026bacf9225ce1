/*
 * Retry action for a failed gallery image load. Each click calls the fragment's loadImage again
 * with the saved views and URL. That call shows the progress bar again and creates a fresh
 * ImageLoadCallback.
 */
package dk.telmemex.app.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

final class RetryClickListener implements View.OnClickListener {

	private final ImageLoadCallback callback;
	private final ImageView imageView;
	private final ProgressBar progressBar;
	private final String url;

	private RetryClickListener(ImageLoadCallback callback, ImageView imageView, ProgressBar progressBar, String url) {
		this.callback = callback;
		this.imageView = imageView;
		this.progressBar = progressBar;
		this.url = url;
	}

	public static View.OnClickListener create(ImageLoadCallback callback, ImageView imageView, ProgressBar progressBar, String url) {
		return new RetryClickListener(callback, imageView, progressBar, url);
	}

    @Override
    public void onClick(View v) {
	    // The fragment is reached through the callback, which is the only fragment reference this
	    // listener holds.
	    callback.fragment.loadImage(imageView, progressBar, url);
    }
}
