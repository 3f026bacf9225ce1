package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Runnable that clears the given manager's state each time it is run.
 */
final class ChatClearTask implements Runnable {
    private final ConversationsManager manager;

    private ChatClearTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new ChatClearTask(manager);
    }

    @Override
    public void run() {
        manager.clear();
    }
}
