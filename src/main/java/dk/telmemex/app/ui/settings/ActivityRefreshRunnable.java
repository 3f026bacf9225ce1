/*
 * Wraps a SettingsActivity as a Runnable whose run calls the activity's refresh; instances come
 * only from create.
 */
package dk.telmemex.app.ui.settings;

final class ActivityRefreshRunnable implements Runnable {
    private final SettingsActivity activity;

    private ActivityRefreshRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SettingsActivity activity) {
        return new ActivityRefreshRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.refresh();
    }
}
