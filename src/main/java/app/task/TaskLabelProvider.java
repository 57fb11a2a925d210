/*
 * Supplies the schedule column text, lock icon and tooltip for task rows in a JFace viewer; each
 * depends on whether the task has a schedule and whether task scheduling is available.
 */
package app.task;

import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.TextUtils;

class TaskLabelProvider extends ColumnLabelProvider {

    /**
     * Puts the frequency word before the description and capitalizes the result, so a recurring
     * schedule reads "Every day at ..."; unscheduled tasks get an empty string.
     */
    @Override
    public String getText(Object element) {
        TaskHandle task = (TaskHandle) element;
        Schedule sch = task.getSchedule();

        return StringUtils.capitalize(sch != null ? String.format("%s %s", sch.getFrequencyWord(), sch.describe()) : "");
    }

    @Override
    public Image getImage(Object element) {
        TaskHandle task = (TaskHandle) element;
        Schedule sch = task.getSchedule();
        if (sch == null) {
            return null;
        } else {
            // The lock appears only on scheduled tasks, and only when the scheduling feature is
            // absent.
            if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING)) {
                return TaskTable.LOCK_IMAGE;
            }
            return null;
        }
    }

    @Override
    public String getToolTipText(Object element) {
        TaskHandle task = (TaskHandle) element;
        if (task.getSchedule() == null) {
            return null;
        }

        // The tooltip lists the editions that enable scheduling and notes that the task can still
        // be run manually.
        if (!AppInfo.hasFeature(AppFeature.TASK_SCHEDULING)) {
            return AppFeature.TASK_SCHEDULING.getFeature() + " is only available in " + TextUtils.join(AppFeature.TASK_SCHEDULING.getEnablingEditions(), (Function<Edition, String>) Edition::getFullAppDisplayString) + 
                    ".\n\nThe task will no longer run on the saved schedule. However, the task can still be executed manually.";
        } else {
            return null;
        }
    }

}
