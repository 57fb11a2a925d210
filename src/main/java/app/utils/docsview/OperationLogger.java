/*
 * Defines the sink that an operation reports to: progress, exit code, errors and warnings, plus
 * the session it belongs to. setExitCode, logQuiet and logWith funnel into write, and
 * errorWithCause and logPair funnel into writeError; info and log only flush, and write does
 * nothing unless an implementation overrides it.
 */
package app.utils.docsview;

public interface OperationLogger {

    void flush();

    default void info(String tag, String message) {
        flush();
    }

    default void log( String tag, String message, boolean includeInfo ) {
        flush();
    }

    void error(final String tag, Throwable throwable);

    DocumentsViewState getSession();

    void setSession(DocumentsViewState s);

    default boolean isCurrentSession(DocumentsViewState session) {
        // Calls equals on the argument, so a null session throws instead of returning false.
        return session.equals(getSession());
    }

    void updateProgress( long current, long last );

    /**
     * Tells the exit code of the tool process behind the operation (-1 while it runs); a failing
     * code is logged as a warning.
     */
    default void setExitCode(int exitCode) {
        // Zero and the running value -1 log nothing; for example, 2 writes "The tool exited with
        // code 2" at WARNING.
        if (exitCode > 0) {
            logWith("The tool exited with code " + exitCode, LogLevel.WARNING);
        }
    }

    default void logQuiet(final String tag) {
        logWith(tag, LogLevel.NOLOG);
    }

    default void logWith(final String message, final LogLevel level) {
        write(message, 0, level);
    }

    default void write(String tag, int indent, LogLevel level) {
    }

    void writeError( String title, String msg, Throwable e );

    default void errorWithCause(String tag, Throwable throwable) {
        writeError( tag, null, throwable );
    }

    default void logPair(String tag, String message) {
        writeError( tag, message, null );
    }

    void warn(String tag, String message);
}
