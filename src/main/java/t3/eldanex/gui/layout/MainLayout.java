package t3.eldanex.gui.layout;

/**
 * State of the main window's layout shared by its parts: whether a part is being resized, so that
 * work which would follow every step of a resize can wait until it ends.
 */
public final class MainLayout {

    private static final MainLayout INSTANCE = new MainLayout();

    /**
     * Volatile so that a change made on one thread is seen by readers on another without locking.
     */
    private volatile boolean resizing;

    private MainLayout() {
    }

    public static MainLayout getInstance() {
        return INSTANCE;
    }

    public boolean isResizing() {
        return resizing;
    }

    public void setResizing(boolean resizing) {
        this.resizing = resizing;
    }
}
