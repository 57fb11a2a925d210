package t3.utils.bookmark.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.ItemKind;
import t3.utils.bookmark.ui.SaveOption;

/**
 * Asks how to save an item that is already kept among the saved items: over the saved one, as a
 * new one, or not at all.
 */
public final class SaveChoiceDialog {

    private SaveChoiceDialog() {
    }

    /**
     * @param name the name of the saved item
     * @param type what kind of item it is, e.g. "query"
     * @return SAVE to overwrite the saved item, SAVE_AS to save a new one, CANCEL (also when the
     * dialog is closed) to save nothing
     */
    public static SaveOption open(Shell shell, String name, ItemKind type) {
        String kind = type == null ? "item" : type.getDisplayName();
        MessageDialog dialog = new MessageDialog(shell, "Save " + kind, null,
                "The " + kind + " '" + name + "' is already saved. Overwrite it, or save a new " + kind + "?",
                MessageDialog.QUESTION, 0, "Overwrite", "Save as new", IDialogConstants.CANCEL_LABEL);
        switch (dialog.open()) {
            case 0:
                return SaveOption.SAVE;
            case 1:
                return SaveOption.SAVE_AS;
            default:
                return SaveOption.CANCEL;
        }
    }
}
