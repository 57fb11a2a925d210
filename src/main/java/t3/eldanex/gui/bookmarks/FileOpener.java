package t3.eldanex.gui.bookmarks;

/**
 * An editor that opens a file picked from its list of recent files.
 */
public interface FileOpener {

    /**
     * Gets the path exactly as stored, without the & doubling of the menu text.
     */
    void openFile(String path);
}
