/*
 * Gallery tab of the bottom menu, shared by both screens through MediaSourceActivity. It checks
 * read-storage permission and opens the picker either directly or after the grant arrives.
 */
package dk.telmemex.app.ui.camera;

import android.view.View;

final class GalleryMenuClickListener implements View.OnClickListener {

    private final MediaSourceActivity activity;


    private GalleryMenuClickListener(MediaSourceActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MediaSourceActivity activity) {
        return new GalleryMenuClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.checkReadStoragePermission();
    }

}
