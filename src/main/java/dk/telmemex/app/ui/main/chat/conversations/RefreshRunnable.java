package dk.telmemex.app.ui.main.chat.conversations;

/**
 * Delayed redraw posted by redraw. It only re-reads cached data through refreshList.
 */
final class RefreshRunnable implements Runnable {
    private final ConversationListFragment fragment;

    private RefreshRunnable(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(ConversationListFragment fragment) {
        return new RefreshRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.refreshList();
    }
}
