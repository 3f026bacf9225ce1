/*
 * Interface for stoppable work that reports whether it was cancelled and whether it has ended.
 */
package dk.telmemex.app.util;

/**
 * Work in progress that can be stopped, e.g. a network call or a background task.
 */
public interface Cancelable {
    void cancel();

    boolean isCanceled();

    /**
     * True once the work has ended, whether it completed or was cancelled.
     */
    boolean isFinished();
}
