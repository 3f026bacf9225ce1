package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Watchdog posted by each Charm fetch: 10 s later it clears the manager's Charm in-progress flag, so a
 * fetch that never answered does not block later refreshes.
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
        manager.mCharmCallInProgress = false;
    }
}
