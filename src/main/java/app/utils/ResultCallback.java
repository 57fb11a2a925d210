package app.utils;

/**
 * Told the outcome of a background change on the UI thread: its result or its error message.
 */
public interface ResultCallback {

    /**
     * The result may be any object, including null.
     */
    void onSuccess(Object result);

    /**
     * Only the message text is passed, not the exception.
     */
    void onError(String message);
}
