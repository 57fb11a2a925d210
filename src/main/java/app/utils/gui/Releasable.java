package app.utils.gui;

/**
 * Tab content that lets go of what it holds (open cursors, large results) while its tab is not
 * the active one.
 */
public interface Releasable {

    /**
     * Frees what the content holds while its tab is not the active one.
     */
    void release();
}
