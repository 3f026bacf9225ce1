/*
 * Clears ConversationsManager's mCharmCallInProgress flag when run; create is the only way to
 * build one, and it returns the task as a plain Runnable.
 */
package dk.telmemex.app.conversation;

import java.lang.Runnable;

/**
 * Watchdog posted by each Charm fetch: 10 s later it clears the manager's Charm in-progress flag, so a
 * fetch that never answered does not block later refreshes.
 */
final class CharmCallTimeoutTask implements Runnable {
    private final ConversationsManager manager;

    private CharmCallTimeoutTask(ConversationsManager manager) {
        this.manager = manager;
    }

    public static Runnable create(ConversationsManager manager) {
        return new CharmCallTimeoutTask(manager);
    }

    @Override
    public void run() {
        // Writes the package-private field directly, whether or not the fetch has answered.
        manager.mCharmCallInProgress = false;
    }
}
