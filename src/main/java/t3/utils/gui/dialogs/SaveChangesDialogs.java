package t3.utils.gui.dialogs;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils;
import t3.utils.shortcut.ActionId;

/**
 * Static class with collection of prompts asking user to confirm saving the changes.
 */
public class SaveChangesDialogs {

    /**
     * Shows a prompt asking the user about saving of an unsaved file. If saved queries feature is
     * not enabled, the user will be given an option to save to file only. If it is enabled,
     * the "save to file" and "save to query" options will be provided.
     */
    public static SaveChangesChoice confirmSaveUnsavedQuery(Shell parent, String queryType) {
        // automatically go to file export if saving queries is not available
        if (!AppInfo.hasFeature(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            // Without the feature the file prompt is shown with a null filename, so it reads "The
            // current file" and queryType is unused.
            return confirmSaveFile(parent, null);
        }

        // otherwise ask for the which way to save to
        StringBuilder message = new StringBuilder();
        // queryType fills both the message and the first button, e.g. "query" gives "&Yes, save as
        // query"; '&' marks the mnemonic.
        message.append(String.format("The current %s contains unsaved changes.\n\n", queryType));
        message.append("Would you like to save the changes now?");
        // Button positions are the result indexes in the switch below; reorder both together.
        // Index 0 is the default button.
        int result = MessageDialogs.open(parent,
                "Save Changes?",
                appendCloseTabHint(message),
                MessageDialog.QUESTION_WITH_CANCEL,
                new String[]{
                        String.format("&Yes, save as %s", queryType),
                        "&Yes, save as file",
                        "&No, discard",
                        IDialogConstants.CANCEL_LABEL
                },
                0
        );

        // Any index outside 0 to 2 is treated as CANCEL.
        switch (result) {
            case 0:
                return SaveChangesChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChangesChoice.SAVE_AS_FILE;
            case 2:
                return SaveChangesChoice.DO_NOT_SAVE;
            default:
                return SaveChangesChoice.CANCEL;
        }
    }

    /**
     * Shows prompt asking user about saving of an unsaved file.
     */
    public static SaveChangesChoice confirmSaveFile(Shell parent, String filename) {
        StringBuilder message = new StringBuilder();
        // A blank or null filename gives "The current file contains unsaved changes.".
        message.append(StringUtils.isBlank(filename) ? "The current file" : "File '" + TextUtils.formatFileName(filename) + "'");
        message.append(" contains unsaved changes.\n\n");
        message.append("Would you like to save the changes now?");
        int result = MessageDialogs.open(parent,
                "Save Changes?",
                appendCloseTabHint(message),
                MessageDialog.QUESTION,
                new String[]{
                        "&Yes, save",
                        "&No, discard",
                        IDialogConstants.CANCEL_LABEL
                },
                0
        );

        switch (result) {
            case 0:
                return SaveChangesChoice.SAVE_AS_FILE;
            case 1:
                return SaveChangesChoice.DO_NOT_SAVE;
            default:
                return SaveChangesChoice.CANCEL;
        }
    }

    /**
     * Shows a prompt asking the user about saving of a saved query. Saved queries
     * will always be saved back to a saved query on choosing "Yes".
     */
    public static SaveChangesChoice confirmSaveSavedQuery(Shell parent, String queryType, String queryName) {
        // Yes here saves back to the saved query, never to a file.
        int result = MessageDialogs.open(parent,
                "Save Changes?",
                withCloseTabHint(String.format("Do you want to save the changes to the saved %s '%s'?", queryType, queryName)),
                MessageDialog.QUESTION,
                new String[]{"&Yes, save", "&No, discard", IDialogConstants.CANCEL_LABEL},
                0
        );

        switch (result) {
            case 0:
                return SaveChangesChoice.SAVE_AS_QUERY;
            case 1:
                return SaveChangesChoice.DO_NOT_SAVE;
            default:
                return SaveChangesChoice.CANCEL;
        }
    }


    private static String withCloseTabHint(String confirmMessage) {
        return appendCloseTabHint(new StringBuilder(confirmMessage));
    }

    private static String appendCloseTabHint(StringBuilder confirmMessage) {
        // The hint is added only when the close-without-prompt action has a key binding; otherwise
        // the message is unchanged.
        String keySequence = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatKeyCombinations();
        if (!Strings.isNullOrEmpty(keySequence)) {
            String format = "\n\n(Use %s to close a tab without being prompted to save.)";
            confirmMessage.append(String.format(format, keySequence));
        }
        return confirmMessage.toString();
    }
}
