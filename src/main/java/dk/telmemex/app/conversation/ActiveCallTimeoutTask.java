/*
 * Clears ConversationsManager's mActiveCallInProgress flag when run; instances come only from the
 * static create, which returns a plain Runnable holding the manager.
 */
package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Watchdog posted by each Active fetch: 10 s later it clears the manager's Active in-progress flag, so a
 * fetch that never answered does not block later refreshes.
 */
final class ActiveCallTimeoutTask implements Runnable {
    private final ConversationsManager manager;

    private ActiveCallTimeoutTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new ActiveCallTimeoutTask(manager);
    }

    @Override
    public void run() {
        // Writes the package-private field directly, whatever state the fetch is in.
        manager.mActiveCallInProgress = false;
    }
}
