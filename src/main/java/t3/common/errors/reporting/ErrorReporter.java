package t3.common.errors.reporting;

import org.pmw.tinylog.Logger;

import t3.common.crash.reports.CrashLogStore;

/**
 * Takes the errors the program could not handle. Reports stay on this machine: each is written to
 * the log and kept in the {@link CrashLogStore} for the crash report; nothing is sent from here.
 */
public final class ErrorReporter {

    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void handleCaughtException(Throwable error) {
        // Logged first, so the error is recorded even if keeping it for the crash report fails.
        Logger.error(error, "Unhandled error on thread {}", Thread.currentThread().getName());
        CrashLogStore.getInstance().add(error);
    }
}
