package app.utils;

/**
 * A tab whose contents can be kept in a file. Until it is, the tab is named "Untitled".
 */
public interface FileBackedTab {

    String UNTITLED = "Untitled";

    /**
     * The name shown in the tab's title.
     */
    default String getTitleName() {
        // A tab that does not override these shows "Untitled" both as its title and as its file
        // name.
        return UNTITLED;
    }

    /**
     * The name of the tab's file.
     */
    default String getFileName() {
        return UNTITLED;
    }
}
