package t3.utils.bookmark.ui;

/**
 * A list of saved or recent queries that reacts to a selection and to a double-click on an entry.
 */
public interface BookmarkActionHandler {

    /**
     * Takes no arguments; the handler reads the current selection itself.
     */
    void onSelected();

    void onDoubleClicked();
}
