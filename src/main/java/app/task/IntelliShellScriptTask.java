/*
 * Defines a scheduled task that runs a script job of several units in the IntelliShell view of the
 * application window. It is saved as a map under its own key and rebuilt from that map. The public
 * factories construct the task and then call initialize on it, so tasks made through create,
 * fromMap or copyTask are initialised; the package-private map constructor alone does not call it.
 * describe lists at most ten units and counts the rest.
 */
package app.task;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.TaskEvents;
import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.ScriptJob;
import app.resource.TypeDescriptor;
import app.tasks.JobRunDialogs;
import app.tasks.JobType;
import app.tasks.ScheduledTask;
import t3.utils.event.handler.TaskEventHandler;
import t3.utils.state.AbstractQueryBuilder;

public class IntelliShellScriptTask extends TaskHandle {

    private static final int VERSION = 1;
    private static final String TYPE = "IntelliShellScriptTask";

    private final ScriptJob job;

    /**
     * Creating tasks through this method instead of the private constructor makes sure initialize
     * runs once the job is set.
     */
    public static IntelliShellScriptTask create(String host, ScriptJob job) {
        IntelliShellScriptTask result = new IntelliShellScriptTask(host, job);
        result.initialize();
        return result;
    }

    public static IntelliShellScriptTask fromMap(Map objectAsMap) {
        IntelliShellScriptTask result = new IntelliShellScriptTask(objectAsMap);
        result.initialize();
        return result;
    }

    private IntelliShellScriptTask(String host, ScriptJob job) {
        super(host);
        this.job = job;
    }

    /**
     * Reads the job without checking the stored version.
     */
    IntelliShellScriptTask(Map objectAsMap) {
        super(objectAsMap);
        job = new ScriptJob((Map) objectAsMap.get("intelliShellScriptJob"));
    }

    @Override
    protected Map toMap() {
        Map objectAsMap = super.toMap();
        objectAsMap.put("version", VERSION);
        objectAsMap.put("intelliShellScriptJob", job.toMap());
        return objectAsMap;
    }

    @Override
    public void accept(TaskEventHandler v) {
        // Ordinary submission never turns scheduling on; the two-argument overload lets callers
        // choose.
        TaskEvents.getInstance().submitIntelliShellScript(v, this, false);
    }

    public void accept(TaskEventHandler v, boolean enableScheduling) {
        TaskEvents.getInstance().submitIntelliShellScript(v, this, enableScheduling);
    }

    @Override
    public void execute(boolean appendResults) {
        AppWindow.getInstance().runIntelliShellScript(job, appendResults);
    }

    @Override
    public ScheduledTask getType() {
        return ScheduledTask.INTELLISHELL_SCRIPT;
    }

    @Override
    public List getSourceIds() {
        return job.getUnits().stream().map(unit -> unit.getSourceId()).collect(Collectors.toList());
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("IntelliShell Script\n");

        // Caps the listing at ten units. For example, 13 units print units 1 to 10 followed by
        // "And 3 more units".
        int count = 10;
        count = Math.min(count, job.getUnits().size());

        for (int i = 0; i < count; ++i) {
            JobUnit unit = job.getUnits().get(i);

            sb.append(String.format("\nUnit %d:\n", i + 1));
            sb.append(unit.describe());
        }

        if (count < job.getUnits().size()) {
            sb.append(String.format("And %d more units", job.getUnits().size() - count));
        }

        return sb.toString();

    }

    public ScriptJob getJob() {
        return job;
    }

    public IntelliShellScriptTask getParent2() {
        return (IntelliShellScriptTask) super.getParent();
    }

    public ScriptJob getJobCopy() {
        return job;
    }

    @Override
    public AbstractQueryBuilder createSerializer() {
        AbstractQueryBuilder rval = new IntelliShellScriptTaskType();
        // The serializer carries this task's full map under one key.
        rval.put("intelliShellScriptTaskMap", toMap());
        return rval;
    }

    public IntelliShellScriptTask copyTask() {
        // New unit ids keep the copy's units apart from the original's, and create runs initialize
        // on the result.
        return create(getName(), job.copyWithNewIds());
    }

    @Override
    public boolean confirmExecution(Shell window) {
        return JobRunDialogs.confirmScriptUnits(window, job.getUnits().size(), JobType.JOB_EXECUTION);
    }

    @Override
    public TaskHandle copy() {
        return copyTask();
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
