package dk.telmemex.app.ui.settings;

/**
 * Calls performAction on the held activity each time it is run.
 */
final class ActivityRunnable implements Runnable {
    private final SettingsActivity activity;

    private ActivityRunnable(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SettingsActivity activity) {
        return new ActivityRunnable(activity);
    }

    @Override
    public void run() {
        this.activity.performAction();
    }
}
