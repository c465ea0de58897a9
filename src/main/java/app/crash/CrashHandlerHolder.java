package app.crash;

/**
 * Keeps the uncaught-exception handler that was in place before {@link CrashHandler}; the app sets
 * it before installing CrashHandler, which hands an exception on to it when the report fails.
 */
public class CrashHandlerHolder {
    /**
     * Null until the app stores the handler that was in place before CrashHandler.
     */
    public static Thread.UncaughtExceptionHandler originalHandler;
}
