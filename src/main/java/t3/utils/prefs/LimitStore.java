package t3.utils.prefs;

/**
 * Something that keeps a limit (such as the number of output lines a view holds) and applies it.
 */
public interface LimitStore {

    /**
     * Range checks on the limit are left to the implementation.
     */
    void setLimit(int limit);
}
