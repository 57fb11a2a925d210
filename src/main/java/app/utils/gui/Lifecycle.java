package app.utils.gui;

/**
 * Content of a tab that may veto its closing. The tab asks {@link #close(boolean)}; content
 * answers through whichever of the hooks it overrides ({@link #canClose(boolean)} or
 * {@link #requestClose(boolean)}), e.g. to offer saving first. A forced close should not be vetoed.
 */
public interface Lifecycle {

    /** True when the content agrees to close (and has done its own clean-up). */
    default boolean close(boolean forced) {
        // requestClose runs only when canClose agreed, so a veto there skips any prompt or
        // clean-up.
        return canClose(forced) && requestClose(forced);
    }

    default boolean canClose(boolean forced) {
        return true;
    }

    default boolean requestClose(boolean forced) {
        return true;
    }

    /**
     * Releases the connection that the part opened; true when the part may not let it go yet.
     */
    default boolean closeConnection(boolean interactive) {
        // False means the connection may be released now; parts that still need it override this.
        return false;
    }
}
