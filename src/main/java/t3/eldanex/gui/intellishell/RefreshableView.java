package t3.eldanex.gui.intellishell;

/**
 * A view that can reload what it shows.
 */
interface RefreshableView {

    /**
     * Reloads the view's content and shows it again.
     */
    void refresh();
}
