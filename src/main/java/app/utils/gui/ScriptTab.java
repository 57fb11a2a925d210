package app.utils.gui;

import app.utils.AppFeature;
import app.utils.AppType;
import app.utils.SaveRequest;

/**
 * A tab whose contents are a script that can be saved to a file and loaded from one.
 */
public interface ScriptTab {

    AppType getAppType();

    AppFeature getAppFeature();

    /** The path of the tab's file, or null while it has none. */
    String getScriptPath();

    void setScriptPath(String scriptPath);

    /** Whether the tab's contents were saved to or loaded from its file. */
    boolean isFileBacked();

    void setFileBacked(boolean fileBacked);

    /** Whether the tab holds changes that are not in its file. */
    boolean needsSave();

    void setModified(boolean modified);

    /** Asks whether to save the changes before the tab closes, and saves them if so. */
    void save(SaveRequest request);

    void reportError(String message, Exception ex);

    /** False once the tab is gone. */
    boolean isAlive();

    /** Takes the script text read from the file (null path for pasted text) into the tab. */
    boolean loadState(String scriptPath, String scriptContents) throws Exception;

    /** The tab's contents as script text. */
    String getScriptText() throws Exception;

    /** Writes the script text to the file and names the tab after it. */
    boolean saveToFile(String filename, String contents) throws Exception;

    void logOpenedFile(String filename);

    org.eclipse.swt.widgets.Shell getShell();
}
