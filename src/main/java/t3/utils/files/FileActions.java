package t3.utils.files;

import app.utils.SaveRequest;
import t3.eldanex.gui.dialogs.TextFileTab;
import t3.utils.save.SaveDialogs;

/**
 * Opens a file into a tab that keeps its text in files, and saves the tab's text to its file or
 * to one the user picks; asks to save changed text before the tab closes. The tab is an
 * {@link app.utils.Editor}, and the work is done by {@link SaveDialogs}.
 */
public final class FileActions {

    private FileActions() {
    }

    /**
     * Asks to save changed text first, then lets the user pick a file and shows its text in the
     * tab.
     */
    public static void openFile(TextFileTab tab) {
        SaveDialogs.openFiles(tab);
    }

    /**
     * Saves the text to the tab's file; a tab without a file asks for one first.
     */
    public static void saveFile(TextFileTab tab) {
        SaveDialogs.saveAs(tab);
    }

    /**
     * Lets the user pick a file and saves the text to it; the tab's file is that one from then on.
     */
    public static void saveFileAs(TextFileTab tab) {
        SaveDialogs.saveCurrent(tab);
    }

    /**
     * As the tab closes: when its text changed, asks whether to save it; cancelling keeps the tab
     * open.
     */
    public static void save(TextFileTab tab, SaveRequest request) {
        SaveDialogs.confirmClose(tab, request);
    }
}
