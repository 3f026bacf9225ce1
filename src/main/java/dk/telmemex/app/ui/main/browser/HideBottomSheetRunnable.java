/*
 * Runnable that calls hideBottomSheet on the profile activity captured through create when it
 * runs; the constructor is private, so create is the only way to build one.
 */
package dk.telmemex.app.ui.main.browser;

final class HideBottomSheetRunnable implements Runnable {
    private final BrowserProfileActivity activity;

    private HideBottomSheetRunnable(final BrowserProfileActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(final BrowserProfileActivity activity) {
        return new HideBottomSheetRunnable(activity);
    }

    @Override public void run() {
        activity.hideBottomSheet();
    }
}
