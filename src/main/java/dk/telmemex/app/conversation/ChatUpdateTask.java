package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Runnable that asks the given manager to update its conversations each time it runs.
 */
final class ChatUpdateTask implements Runnable {
    private final ConversationsManager manager;

    private ChatUpdateTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new ChatUpdateTask(manager);
    }

    @Override
    public void run() {
        manager.updateConversations();
    }
}
