package app.tasks;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Asks the user to confirm running or scheduling a task's units now; a task without units is
 * refused with an error message.
 */
public final class JobRunDialogs {

    private JobRunDialogs() {
    }

    /**
     * @param count The number of enabled units the job runs
     * @param type  Whether the job runs now or is scheduled
     * @return {@code true} if the user confirmed
     */
    public static boolean confirm(Shell shell, int count, JobType type) {
        return confirm(shell, count, type, "export unit");
    }

    public static boolean confirmImportUnits(Shell shell, int count, JobType type) {
        return confirm(shell, count, type, "import unit");
    }

    public static boolean confirmScriptUnits(Shell shell, int count, JobType type) {
        return confirm(shell, count, type, "script");
    }

    public static boolean confirmRun(Shell shell, int count, JobType type) {
        // A task run is confirmed with its units counted as scripts.
        return confirmScriptUnits(shell, count, type);
    }

    public static boolean confirmMaskingUnits(Shell shell, List units, JobType type) {
        // A null list counts as no units.
        return confirm(shell, units == null ? 0 : units.size(), type, "data masking unit");
    }

    private static boolean confirm(Shell shell, int count, JobType type, String unitName) {
        // Plural unless count is 1: 1 gives "1 script", 3 gives "3 scripts".
        String units = count + " " + unitName + (count == 1 ? "" : "s");
        // With no units nothing is asked: the error is shown and false returned.
        if (count == 0) {
            MessageDialogs.showError(shell, "Nothing to run", "There are no " + unitName + "s to run.");
            return false;
        }
        if (type == JobType.JOB_SCHEDULING) {
            return MessageDialogs.confirm(shell, "Schedule Task",
                    "The task will run " + units + " at the scheduled times. Continue?");
        }
        return MessageDialogs.confirm(shell, "Run Task", "Do you want to run " + units + " now?");
    }
}
