/*
 * Status logger that discards messages and only records the error from each log call in the shared
 * reference. Each call overwrites it, so a later call with a null error clears an earlier one.
 */
package t3.utils.connman.provider;

import java.util.concurrent.atomic.AtomicReference;

import app.utils.connman.StatusLogger;

class ResultStatusLogger implements StatusLogger {
    final OidcAuthenticator owner;
    final AtomicReference result;

    ResultStatusLogger(OidcAuthenticator authenticator, AtomicReference result) {
        owner = authenticator;
        this.result = result;
    }

    @Override
    public String getContext() {
        return null;
    }

    @Override
    public void log(String logMessage, boolean writeToFile, Throwable error, boolean trace) {
        result.set(error);
    }

    @Override
    public void write(String logMessage) {
    }

    @Override
    public void flush() {
    }
}
