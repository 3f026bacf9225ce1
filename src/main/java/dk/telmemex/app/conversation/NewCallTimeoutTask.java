/*
 * Clears ConversationsManager's mNewCallInProgress flag when run; the static create wraps the
 * manager and returns the task as a Runnable.
 */
package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Watchdog posted by each New fetch: 10 s later it clears the manager's New in-progress flag, so a
 * fetch that never answered does not block later refreshes.
 */
final class NewCallTimeoutTask implements Runnable {
    private final ConversationsManager manager;

    private NewCallTimeoutTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new NewCallTimeoutTask(manager);
    }

    @Override public void run() {
        // Writes the package-private field directly, whatever state the fetch is in.
        manager.mNewCallInProgress = false;
    }
}
