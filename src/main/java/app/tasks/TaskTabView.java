package app.tasks;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.task.TaskHandle;
import app.task.TaskManager;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The tab of a saved task: a tool bar to run and save it, a line of settings that the kind of task
 * adds ({@link #settings()}), and the task's job in words. Running asks the task for the usual
 * confirmation and hands it to its runner; {@link #onChange()} shows the task anew.
 */
public abstract class TaskTabView extends TabContent implements TaskEditorHolder {

    private TaskHandle task;
    private final ContentTabItem tabItem;
    private Label settingsLabel;
    private Text description;

    protected TaskTabView(Composite parent, ContentTabItem tabItem, TaskHandle task) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        this.task = task;
        setLayout(new GridLayout(1, false));
        ToolBar toolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        addItem(toolBar, IconKey.Run, "Run", this::run);
        addItem(toolBar, IconKey.Save, "Save", this::save);
        settingsLabel = new Label(this, SWT.WRAP);
        settingsLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        description = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        description.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    private static void addItem(ToolBar toolBar, IconKey icon, String text, Runnable action) {
        ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setImage(IconManager.getIcon(icon));
        item.setText(text);
        item.addListener(SWT.Selection, e -> action.run());
    }

    public TaskHandle getTask() {
        return task;
    }

    /**
     * Shows the given task from now on.
     */
    protected void setTaskHandle(TaskHandle task) {
        // This does not redraw anything. The new task shows only on the next load() or onChange().
        this.task = task;
    }

    /**
     * @return The settings of the task that the kind shows above the job, empty for none
     */
    protected String settings() {
        // By default no settings line is shown. Kinds with settings override this.
        return "";
    }

    /**
     * Shows the task's name, settings and job as they are now; called by the subclasses once built.
     */
    protected void load() {
        settingsLabel.setText(settings());
        // describe() is called only for a ready task. A task that is not ready shows this fixed
        // text in its place.
        description.setText(task.isReady() ? task.describe() : "The task's settings are not complete.");
        // The view may not sit in a tab, or its tab may already be closed. The name is then not
        // shown.
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setText(task.getName());
        }
        // The settings text is wrapped and may now take a different height, so the whole tree is
        // laid out again.
        layout(true, true);
    }

    @Override
    public void onChange() {
        // A change can still come in after the tab was closed. Loading into disposed widgets would
        // throw an SWTException.
        if (!isDisposed()) {
            load();
        }
    }

    /**
     * Runs the task through its runner after the task's confirmation; a task whose connections are
     * gone or whose settings are incomplete is not run.
     */
    protected void run() {
        // This check comes before prepare(), so a task that can't run is never prepared.
        if (!task.isExecutable()) {
            MessageDialogs.showError(getShell(), task.getDescription(),
                    "The task " + task.getName() + " can't run: its settings are incomplete or a connection it needs is gone.");
            return;
        }
        task.prepare(getShell());
        if (task.confirmExecution(getShell())) {
            task.execute(false);
        }
    }

    protected void save() {
        if (!TaskManager.getInstance().save(task)) {
            MessageDialogs.showError(getShell(), task.getDescription(), "The task " + task.getName() + " could not be saved.");
        }
    }
}
