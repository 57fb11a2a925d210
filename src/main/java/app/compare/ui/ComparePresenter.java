package app.compare.ui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.eldanex.gui.AppWindow;
import app.task.DataCompareTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The tab of a saved Data Compare &amp; Sync task: its comparisons, each between a source and a
 * target collection. Comparing hands the session, with the connections loaded for it, to the task
 * context, which opens a results tab for each comparison.
 */
public class ComparePresenter extends TaskTabView {

    private final TaskContext taskContext;
    private final boolean addTabs;
    private List sources = new ArrayList();
    private List targets = new ArrayList();
    private DataCompareSession session;

    private ComparePresenter(TabFolder folder, ContentTabItem tabItem, DataCompareTask task, TaskContext taskContext,
            boolean addTabs) {
        super(folder, tabItem, task);
        this.taskContext = taskContext;
        this.addTabs = addTabs;
        this.session = task.getCompareJob().getSession();
    }

    /**
     * @param addTabs whether the results tabs are added to the document tabs
     */
    public static ComparePresenter create(TabFolder folder, ContentTabItem tabItem, DataCompareTask task,
            TaskContext taskContext, boolean addTabs) {
        return new ComparePresenter(folder, tabItem, task, taskContext, addTabs);
    }

    /**
     * Shows the session with the source and target connections found for it (a connection that is
     * gone is {@code null} in its list).
     */
    public void load(List sources, List targets, DataCompareSession session) {
        this.sources = sources;
        this.targets = targets;
        this.session = session;
        load();
    }

    @Override
    protected String settings() {
        long missing = sources.stream().filter(Objects::isNull).count() + targets.stream().filter(Objects::isNull).count();
        return session.getComparisons().size() + " comparison(s)"
                + (missing == 0 ? "" : ", " + missing + " connection(s) no longer saved");
    }

    /**
     * Runs the session's comparisons, each in a results tab.
     */
    void handleAction() {
        List presentSources = new ArrayList(sources);
        presentSources.removeIf(Objects::isNull);
        List presentTargets = new ArrayList(targets);
        presentTargets.removeIf(Objects::isNull);
        if (presentSources.size() < sources.size() || presentTargets.size() < targets.size()) {
            MessageDialogs.showError(getShell(), "Data Compare & Sync",
                    "A connection of this session is no longer saved; the comparisons can't run.");
            return;
        }
        taskContext.compareAll(presentSources, presentTargets, session, AppWindow.getInstance().getDocumentTabs(), addTabs,
                getTask().getName(), Instant.now());
        taskContext.resetView();
    }

    @Override
    protected void run() {
        handleAction();
    }
}
