/*
 * Runnable that calls hideBottomSheet on the activity given to create, so the hiding can be posted
 * or run later; it holds that activity strongly.
 */
package dk.telmemex.app.ui.settings;

final class HideBottomSheetTask implements Runnable {
    private final EditProfileActivity activity;

    private HideBottomSheetTask(EditProfileActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(EditProfileActivity activity) {
        return new HideBottomSheetTask(activity);
    }

    @Override
    public void run() {
        activity.hideBottomSheet();
    }
}
