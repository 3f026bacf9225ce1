package dk.telmemex.app.ui.main;

/**
 * Delayed task that recomputes the chat tab badge on the activity.
 */
final class ShowChatRunnable implements Runnable {

    private final MainActivity activity;

    private ShowChatRunnable(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new ShowChatRunnable(activity);
    }

    @Override
    public void run() {
        activity.showChatTab();
    }

}
