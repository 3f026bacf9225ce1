/*
 * Wraps SettingsActivity.resetRelations as a Runnable, so the reset confirmation dialog can run it
 * once the user says yes.
 */
package dk.telmemex.app.ui.settings;

/**
 * Calls resetRelations on the held activity each time it is run.
 */
final class ResetRelationsTask implements Runnable {
    private final SettingsActivity activity;

    private ResetRelationsTask(SettingsActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(SettingsActivity activity) {
        return new ResetRelationsTask(activity);
    }

    @Override
    public void run() {
        this.activity.resetRelations();
    }
}
