package t3.utils.actions;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.EditorType;
import app.utils.gui.ScriptTab;
import t3.utils.swt.FileChooser;
import t3.utils.swt.FileSaveDialog;

/**
 * The save and open actions of a script tab's toolbar: saving the script to its file (asking for
 * one when it has none) and opening a script file into the tab.
 */
public final class TabActions {

    private TabActions() {
    }

    /**
     * Saves the tab's script to its file, or asks for a file when the tab has none yet.
     *
     * @return false when nothing was written
     */
    public static boolean save(ScriptTab tab) {
        String path = tab.getScriptPath();
        if (path == null || !tab.isFileBacked()) {
            return saveAs(tab);
        }
        return writeTo(tab, path);
    }

    /**
     * Asks for a file and saves the tab's script to it.
     *
     * @return false when the dialog was cancelled or nothing was written
     */
    public static boolean saveAs(ScriptTab tab) {
        String path = new FileSaveDialog(tab.getShell(), "Save file")
                .setFileName(tab.getScriptPath() != null ? new File(tab.getScriptPath()).getName() : "untitled")
                .setFilterPath(tab.getScriptPath())
                .setFilters(EditorType.SCRIPT.getFilters())
                .open();
        return path != null && writeTo(tab, path);
    }

    private static boolean writeTo(ScriptTab tab, String path) {
        if (!AppInfo.checkFeature(tab.getShell(), tab.getAppFeature())) {
            return false;
        }
        try {
            String text = tab.getScriptText();
            if (text == null || !tab.saveToFile(path, text)) {
                return false;
            }
            tab.setFileBacked(true);
            tab.setScriptPath(path);
            tab.setModified(false);
            return true;
        } catch (Exception e) {
            tab.reportError("Failed to save script", e);
            return false;
        }
    }

    /**
     * Asks for a script file and loads it into the tab.
     *
     * @return false when the dialog was cancelled or the file could not be loaded
     */
    public static boolean openFile(ScriptTab tab) {
        if (!AppInfo.checkFeature(tab.getShell(), tab.getAppFeature())) {
            return false;
        }
        File file = new FileChooser(tab.getShell(), "Open " + EditorType.SCRIPT.getName())
                .setFilters(EditorType.SCRIPT.getFilters())
                .open();
        return file != null && open(tab, file.getPath());
    }

    /**
     * Loads the script file into the tab.
     */
    public static boolean open(ScriptTab tab, String path) {
        try {
            String contents = Files.readString(new File(path).toPath(), StandardCharsets.UTF_8);
            if (!tab.loadState(path, contents)) {
                return false;
            }
            tab.setFileBacked(true);
            tab.setScriptPath(path);
            tab.setModified(false);
            tab.logOpenedFile(path);
            return true;
        } catch (Exception e) {
            Logger.error(e, "Cannot open " + path);
            tab.reportError("Failed to open " + path, e);
            return false;
        }
    }
}
