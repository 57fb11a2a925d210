/*
 * Asks the user whether to save one tab's unsaved task before it closes, and writes the answer
 * into the shared SaveRequest. If discardAll is already set, the method returns without prompting,
 * so a single DISCARD_ALL answer silences every later call that shares the request. The cancelled
 * flag reports either a Cancel choice or a save that failed.
 */
package app.tasks;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import app.utils.SaveRequest;
import t3.utils.shortcut.ActionId;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.swt.UiThread;

public class TaskSaveHelper {
    public static void confirmUnsavedChanges(final Composite parent, final SaveRequest request,
                                             final TaskEditorContainer activeTabContainer) {
        if (request.discardAll) {
            return;
        }

        UiThread.bringToFront(parent);

        String taskName = activeTabContainer.getTaskName();
        boolean save = false;

        // A blank name falls back to the task type's description, so the 'unnamed' wording appears
        // only if that description is null as well.
        if (StringUtils.isBlank(taskName)) {
            taskName = activeTabContainer.getTaskType().getDescription();
        }

        String kbd = ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT.formatFirstKeyCombination();
        // With multipleTabs set and a tabCount of 3, the button reads 'Close 3 tabs'; otherwise it
        // reads 'Close tab'.
        final String buttonLabel = request.multipleTabs ? "Close " + request.tabCount + " tabs" : "Close tab";

        final SaveChangesChoice choice = SaveDialog
                .open(
                        parent.getShell(),
                        buttonLabel,
                        (taskName == null ? "The current (unnamed) task" : ("Task '" + taskName + "'"))
                                + " contains unsaved changes.\n\n" +
                                "Would you like to save the changes now?\n\n" +
                                "(Use " + kbd + " to close a tab " +
                                "without being prompted to save.)",
                        request.multipleTabs
                );

        // Any choice not listed here leaves save false and the request unchanged.
        switch (choice) {
            case SAVE:
                save = true;
                break;

            case DISCARD_ALL:
                request.discardAll = true;
                break;

            case CANCEL:
                request.cancelled = true;
                break;
        }

        // Save is called with false; if it returns false, the request is marked cancelled, exactly
        // as if Cancel had been chosen.
        if (save && !activeTabContainer.save(false)) {
            request.cancelled = true;
        }
    }


}
