package t3.common.errors.reporting;

import org.pmw.tinylog.Logger;

/**
 * Takes the errors the program could not handle. Reports stay on this machine: each is written to
 * the log and nothing is sent to an error server.
 */
public final class ErrorReporter {

    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void handleCaughtException(Throwable error) {
        Logger.error(error, "Unhandled error on thread {}", Thread.currentThread().getName());
    }
}
