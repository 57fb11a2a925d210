package app.utils.gui;

/** A view over the open connections that can read them in again. */
public interface Refreshable {

    /**
     * Reads the open connections into the view again.
     */
    void reloadNodes();
}
