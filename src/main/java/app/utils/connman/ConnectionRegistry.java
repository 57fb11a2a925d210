package app.utils.connman;

/**
 * Where the program's start registers its connection manager, so code without a reference to the
 * main window can look connections up.
 */
public final class ConnectionRegistry {

    /**
     * Volatile so a manager registered on one thread is seen by lookups on other threads.
     */
    private static volatile ConnectionManager2 manager;

    private ConnectionRegistry() {
    }

    /** Called once at start with the manager the program uses. */
    public static void register(final ConnectionManager2 connectionManager) {
        manager = connectionManager;
    }

    /** The registered manager, or the shared one when none was registered. */
    public static ConnectionManager2 getManager() {
        // Read once into a local so the null check and the return use the same value.
        final ConnectionManager2 m = manager;
        return m == null ? ConnectionManager2.getInstance() : m;
    }

    /**
     * Same as getManager().
     */
    public static ConnectionManager2 getInstance() {
        return getManager();
    }
}
