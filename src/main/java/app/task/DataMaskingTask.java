/*
 * Defines a scheduled task that wraps one data masking job. It saves and loads the job in a
 * versioned map, and runs it through the application window. Confirmation checks the job's units,
 * and prepare may show a prompt before running. Callers get either the live job for editing or a
 * copy for reading, and copying the task deep-copies the job.
 */
package app.task;

import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.resource.TypeDescriptor;
import app.tasks.JobRunDialogs;
import app.tasks.JobType;
import app.tasks.ScheduledTask;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.AbstractQueryBuilder;

public class DataMaskingTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "DataMaskingTask";

    private final DataMaskingJob job;

    public DataMaskingTask(String host, DataMaskingJob job) {
        super(host);
        this.job = job;
    }

    protected DataMaskingTask(Map objectAsMap) {
        super(objectAsMap);
        Object version = objectAsMap.get("version");
        // Only layout 1 is read; the stored value must equal the boxed Integer 1, otherwise an
        // exception names the version.
        if (version.equals(VERSION)) {
            job = DataMaskingJob.fromMap((Map) objectAsMap.get("dataMaskingJob"));
        } else {
            throw new IllegalArgumentException("Version " + version + " is not supported");
        }
    }

    public DataMaskingJob getJobDetails() {
        // Returns a copy, so callers can read the details without affecting the job this task runs
        // and saves.
        return job.copy();
    }

    /**
     * The job itself, for the task's own editor: what it changes is what the task runs and saves.
     */
    public DataMaskingJob getJob() {
        return job;
    }

    @Override
    protected Map toMap() {
        Map objectAsMap = super.toMap();
        objectAsMap.put("version", VERSION);
        objectAsMap.put("dataMaskingJob", job.toMap());
        return objectAsMap;
    }

    public DataMaskingTask getParent2() {
        return (DataMaskingTask) super.getParent();
    }

    @Override
    public void accept(TaskEventHandler v) {
        // Tasks that are not submittable are dropped without any message.
        if (isSubmittable()) {
            TaskEvents.getInstance().submitDataMasking(v, this);
        }
    }

    @Override
    public boolean confirmExecution(Shell window) {
        // Running with no units is refused with an error dialog before the confirmation dialog
        // opens.
        if (job.getUnits().isEmpty()) {
            MessageDialogs.showError(window, "Failed to Run", "You must correct the following issues before proceeding:"
                + System.lineSeparator().repeat(2) + "There are no data masking units to be run");
            return false;
        }
        return JobRunDialogs.confirmMaskingUnits(window, job.getUnits(), JobType.JOB_EXECUTION);
    }

    @Override
    public boolean confirmScheduling(Shell window) {
        // Scheduling goes straight to the confirmation without the empty-unit check.
        return JobRunDialogs.confirmMaskingUnits(window, job.getUnits(), JobType.JOB_SCHEDULING);
    }

    @Override
    public void execute(boolean appendResults) {
        if (isExecutable()) {
            try {
                AppWindow.getInstance().runDataMasking(job, job.getMaskingConfig(), appendResults);
            } catch (Exception e) {
                Logger.error(e, "Error when executing Data Masking");
            }
        }
    }

    @Override
    public void prepare(Shell window) {
        if (DataMaskingUtils.isPromptNeeded()) {
            DataMaskingUtils.showPrompt(window);
        }
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.DATA_MASKING;
    }

    @Override
    public String describe() {
        return job.describe();
    }

    @Override
    public List getSourceIds() {
        // A null source id gives an empty list, since Guava's ImmutableList rejects null elements.
        if (job.getSourceId() == null) {
            return ImmutableList.of();
        }
        return ImmutableList.of(job.getSourceId());
    }

    @Override
    public TaskHandle copy() {
        // deepCopy gives the new task its own job, so editing one task leaves the other unchanged.
        return new DataMaskingTask(getName(), job.deepCopy());
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        return new FloatingWindow(this);
    }

    @Override
    public TaskHandle getParent() {
        return getParent2();
    }

    @Override
    public TypeDescriptor getTypeInfo() {
        return getType();
    }

}
