package dk.telmemex.app;

/**
 * Passes uncaught exceptions to the app before handing them to the previous default handler.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Returns a handler that forwards to the given one after the app has reacted.
     */
    public static Thread.UncaughtExceptionHandler wrap(App app, Thread.UncaughtExceptionHandler handler)
    {
        return new CrashHandler(app, handler);
    }

    private final App app;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler(App app, Thread.UncaughtExceptionHandler defaultHandler)
    {
        this.app = app;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex)
    {
        // The app resets and launches the splash screen before the previous handler sees the
        // exception, if there was one.
        app.handleUncaughtException(thread, ex);
        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, ex);
    }
}
