/*
 * Runnable that keeps the raw List reference given at creation and passes it to the activity's
 * showGallery when run, so any change made to that list before running is shown.
 */
package dk.telmemex.app.ui.main.browser;

import java.util.List;

final class ProfileListUpdateRunnable implements Runnable {
    private final BrowserProfileActivity activity;
    private final List list;

    private ProfileListUpdateRunnable(final BrowserProfileActivity activity, final List list) {
        this.activity = activity;
        this.list = list;
    }

    public static Runnable create(final BrowserProfileActivity activity, final List list) {
        return new ProfileListUpdateRunnable(activity, list);
    }

    /**
     * Shows the gallery images captured at creation when run.
     */
    @Override public void run() {
        activity.showGallery(list);
    }
}
