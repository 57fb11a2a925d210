package t3.common.core.account;

/**
 * Keeps the account the licence portal last vouched for, for the running program.
 */
public final class CertificateStore {

    /**
     * Holds a single account; store replaces it and clear empties it.
     */
    private static volatile Account current;

    private CertificateStore() {
    }

    public static void store(Account account) {
        current = account;
    }

    /**
     * The stored account, or null.
     */
    public static Account load() {
        return current;
    }

    public static void clear() {
        current = null;
    }
}
