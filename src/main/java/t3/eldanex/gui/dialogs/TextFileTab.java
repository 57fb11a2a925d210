package t3.eldanex.gui.dialogs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.utils.AppFeature;
import app.utils.DocType;
import app.utils.Editor;
import app.utils.EditorType;
import app.utils.SaveRequest;
import t3.utils.state.AbstractQueryBuilder;

/**
 * A tab whose text can be kept in a file: {@link t3.utils.files.FileActions} opens a file into
 * it and saves its text to one. The text is read and written as a whole; line endings are made
 * uniform when it is loaded.
 */
public interface TextFileTab extends Editor {

    String getFilePath();

    void setFilePath(String filePath);

    /** True while the tab's text belongs to a file that has not been saved yet. */
    boolean isUnsaved();

    void setUnsaved(boolean unsaved);

    /** True when the text changed since it was last loaded or saved. */
    boolean needsSave();

    void setModified(boolean modified);

    /** Tells the user that reading or writing the file failed. */
    void onScriptError(String errorMessage, Exception ex);

    /** False once the tab is closed. */
    boolean isAlive();

    /** Shows the file's text in the tab; false when the tab is closed. */
    boolean loadScript(String filePath, String scriptText) throws Exception;

    String getScriptText() throws Exception;

    /** Writes the text to the file; false when the tab is closed. */
    boolean saveScript(String filePath, String scriptText) throws Exception;

    void logFileOpened(String path);

    /** The feature that must be licensed to use the tab's files. */
    AppFeature getAppFeature();

    /** The kind of text, which gives the file type. */
    DocType getDocType();

    /** Saves the text as the tab closes; the request is cancelled when the user keeps the tab. */
    void save(SaveRequest request);

    /** True when the text belongs to a saved query or script (its target's object). */
    boolean isBoundToObject();

    /** Saves the text as the saved query or script, over the bound one if any; true when saved. */
    boolean saveBoundObject();

    /** True when the text is kept as a query, false when as a script. */
    boolean isQuery();

    /** The tab's state, whose object is the saved query or script the text belongs to. */
    SqlTabState getTarget();

    // ---- as an Editor (t3.utils.save.SaveDialogs saves and opens its files) ----

    @Override
    default EditorType getType() {
        return getDocType() == DocType.SQL_DOC ? EditorType.SQL : EditorType.SCRIPT;
    }

    @Override
    default String getFileName() {
        return getFilePath() == null ? null : new File(getFilePath()).getName();
    }

    /** The text belongs to a file that exists (not one still to be saved). */
    @Override
    default boolean isFileBacked() {
        return getFilePath() != null && !isUnsaved();
    }

    @Override
    default void setFileBacked(boolean fileBacked) {
        setUnsaved(!fileBacked);
    }

    @Override
    default boolean isSaveable() {
        return isAlive();
    }

    @Override
    default boolean hasChanges() {
        return needsSave();
    }

    @Override
    default String serialize() throws Exception {
        return getScriptText();
    }

    @Override
    default boolean writeFile(String path, String content) throws Exception {
        return saveScript(path, content);
    }

    @Override
    default void reportError(String message, Throwable error) {
        onScriptError(message, error instanceof Exception ? (Exception) error : new Exception(error));
    }

    /** Reads the file (UTF-8) and shows its text in the tab. */
    @Override
    default void openFile(String path) {
        try {
            String text = Files.readString(new File(path).toPath(), StandardCharsets.UTF_8);
            if (loadScript(path, text)) {
                setUnsaved(false);
                logFileOpened(path);
            }
        } catch (Exception e) {
            onScriptError("Failed to open the file " + path, e);
        }
    }

    /** Keeps the kind of text in the tab's saved state. */
    default void saveTypeState(AbstractQueryBuilder state) {
        state.put("docType", getDocType().name());
    }

    /** Keeps the file the text belongs to, and whether it is unsaved, in the tab's saved state. */
    default void saveFileState(AbstractQueryBuilder state) {
        state.put("filePath", getFilePath());
        state.put("unsaved", isUnsaved());
    }
}
