/*
 * Checked exception that SecureStore wraps failures in, built from a cause or a message.
 */
package app.secure.store;

public class StoreException extends Exception {

    public StoreException(Throwable throwable) {
        super(throwable);
    }

    public StoreException(String message) {
        super(message);
    }
}
