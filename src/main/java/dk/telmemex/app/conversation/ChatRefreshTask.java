package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Runnable that calls refreshConversations on the given manager each time it runs.
 */
final class ChatRefreshTask implements Runnable {
    private final ConversationsManager manager;

    private ChatRefreshTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new ChatRefreshTask(manager);
    }

    @Override public void run() {
        manager.refreshConversations();
    }
}
