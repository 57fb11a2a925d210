package t3.utils.save;

import org.eclipse.swt.widgets.Control;

import app.utils.SaveRequest;
import app.utils.gui.ScriptTab;
import t3.utils.actions.TabActions;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.dialogs.SaveDialog;

/**
 * The save-before-close question of a script tab: asks whether to save its changes, saves them
 * when asked to, and records a cancel or a "discard all" on the request.
 */
public final class SaveHandler {

    private SaveHandler() {
    }

    public static void handleSave(ScriptTab tab, SaveRequest request) {
        if (request.discardAll || !tab.needsSave()) {
            return;
        }
        String buttonText = request.closeLabel != null ? request.closeLabel
                : request.closingMany ? "Close " + request.tabCount + " tabs" : "Close tab";
        String message = "The current script contains unsaved changes.\n\nWould you like to save the changes now?";
        if (tab instanceof Control && ((Control) tab).isDisposed()) {
            return;
        }
        SaveChangesChoice choice = SaveDialog.open(tab.getShell(), buttonText, message, request.closingMany);
        switch (choice) {
            case DISCARD:
            case DO_NOT_SAVE:
                return;
            case DISCARD_ALL:
                request.discardAll = true;
                return;
            case CANCEL:
                request.cancelled = true;
                return;
            default:
                // Saving failed or was cancelled: the close does not go on.
                if (!TabActions.save(tab)) {
                    request.cancelled = true;
                }
        }
    }
}
