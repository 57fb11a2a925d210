package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * The "unsaved changes" prompt when tabs close: save, don't save, discard all (when several tabs
 * close) or cancel. An editor that can be saved as a query/script or as a file gets a button for
 * each. The title names what is closing (e.g. "Close tab").
 */
public final class SaveDialog {

    private SaveDialog() {
    }

    public static SaveChangesChoice open(Shell shell, String title, String message, boolean closingMany) {
        return show(shell, title, message, closingMany, false, false);
    }

    public static SaveChangesChoice show(Shell shell, String title, String message, boolean closingMany,
            boolean bindable, boolean isQuery) {
        List<String> labels = new ArrayList<>();
        List<SaveChangesChoice> choices = new ArrayList<>();
        // labels and choices are appended in step, so a button's index is the index of its choice.
        if (bindable) {
            labels.add(isQuery ? "Save as &query" : "Save as &script");
            choices.add(SaveChangesChoice.SAVE_AS_QUERY);
            labels.add("Save as &file");
            choices.add(SaveChangesChoice.SAVE_AS_FILE);
        } else {
            labels.add("&Save");
            choices.add(SaveChangesChoice.SAVE);
        }
        labels.add("&Don't save");
        choices.add(SaveChangesChoice.DISCARD);
        if (closingMany) {
            labels.add("&Discard all");
            choices.add(SaveChangesChoice.DISCARD_ALL);
        }
        labels.add(IDialogConstants.CANCEL_LABEL);
        choices.add(SaveChangesChoice.CANCEL);
        // The first save option is the default button.
        int answer = MessageDialogs.open(shell, title, message, MessageDialog.QUESTION,
                labels.toArray(new String[0]), 0);
        // Closing the window (-1) or any index out of range counts as CANCEL.
        return answer >= 0 && answer < choices.size() ? choices.get(answer) : SaveChangesChoice.CANCEL;
    }
}
