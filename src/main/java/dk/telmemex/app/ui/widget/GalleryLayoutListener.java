/*
 * Global layout listener that asks the SimpleGalleryView to recompute its height every time the
 * view tree finishes a layout pass.
 */
package dk.telmemex.app.ui.widget;

import android.view.ViewTreeObserver;

final class GalleryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final SimpleGalleryView view;

	private GalleryLayoutListener(SimpleGalleryView view) {
		this.view = view;
	}

	public static ViewTreeObserver.OnGlobalLayoutListener create(SimpleGalleryView view) {
		return new GalleryLayoutListener(view);
	}

    @Override
    public void onGlobalLayout() {
        view.updateHeight();
    }
}
