package app.utils;

import org.eclipse.swt.widgets.Shell;

/**
 * An editor whose text can be saved to a file: what it holds, where its file is, and whether it
 * has unsaved changes.
 */
public interface Editor {

    /**
     * The type also supplies the file filters for open dialogs, through EditorType.getFilters().
     */
    EditorType getType();

    AppFeature getAppFeature();

    Shell getShell();

    /**
     * The path of the editor's file, or null before it was saved.
     */
    String getFilePath();

    void setFilePath(String path);

    String getFileName();

    boolean isFileBacked();

    void setFileBacked(boolean fileBacked);

    boolean isSaveable();

    boolean hasChanges();

    void setModified(boolean modified);

    /**
     * The editor's contents as the text to write.
     */
    String serialize() throws Exception;

    /**
     * Writes the text to the file; false when that fails.
     */
    boolean writeFile(String path, String content) throws Exception;

    void reportError(String message, Throwable error);

    /**
     * Reads the file at the path into the editor, which then stands for that file.
     */
    void openFile(String path);
}
