/*
 * Stops a batch of AsyncTasks in one call: null entries and finished tasks are skipped, and
 * cancel(true) also interrupts a running task's thread.
 */
package dk.telmemex.app.util;

import android.os.AsyncTask;

/**
 * AsyncTask helpers.
 */
public final class TaskCanceller {

    private TaskCanceller() {
    }

    /**
     * Cancels every task that is not null and has not finished, interrupting a running one.
     */
    public static void cancelAll(AsyncTask<?, ?, ?>... tasks) {
        // A null array passed as the varargs is a no-op, not an error.
        if (tasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                task.cancel(true);
            }
        }
    }
}
