package t3.utils.keystore;

/**
 * Where the master key that protects stored secrets comes from: a key kept in the application's
 * folder, or one derived from the user's master password.
 */
public enum KeyStoreType {
    /**
     * Key kept in the application's folder.
     */
    DefaultKeyStore,
    /**
     * Key derived from the master password.
     */
    PrivateKeyStore
}
