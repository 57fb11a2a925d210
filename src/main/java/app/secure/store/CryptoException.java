/*
 * Checked exception that CryptoHelper wraps key-loading, decryption and rotation failures in.
 */
package app.secure.store;

public class CryptoException extends Exception {

    public CryptoException(Throwable throwable) {
        super(throwable);
    }
}
