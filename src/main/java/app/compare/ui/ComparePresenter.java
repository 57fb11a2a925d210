package app.compare.ui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.eldanex.gui.AppWindow;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.comparison.ComparisonConfig;
import app.task.DataCompareTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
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
    /** The session's comparisons, each with its source, target and match fields. */
    final Tree tree;
    private final TreeViewer viewer;

    private ComparePresenter(TabFolder folder, ContentTabItem tabItem, DataCompareTask task, TaskContext taskContext,
            boolean addTabs) {
        super(folder, tabItem, task);
        this.taskContext = taskContext;
        this.addTabs = addTabs;
        this.session = task.getCompareJob().getSession();
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE);
        tree = viewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((DataCompareSession) input).getComparisons().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                if (!(element instanceof ComparisonConfig)) {
                    return new Object[0];
                }
                ComparisonConfig c = (ComparisonConfig) element;
                return new Object[] {"Source: " + c.getSourceConfig(), "Target: " + c.getTargetConfig(),
                        "Match fields: " + c.describeMatchFields()};
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof ComparisonConfig;
            }
        });
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                if (element instanceof ComparisonConfig) {
                    ComparisonConfig c = (ComparisonConfig) element;
                    return c.getSourceConfig() + " \u2192 " + c.getTargetConfig();
                }
                return String.valueOf(element);
            }
        });
        viewer.addTreeListener(new TreeRedrawListener(this));
        tree.addListener(SWT.DefaultSelection, new SourceTreeListener(this));
    }

    /**
     * A double-click (default selection) on a comparison of the tree runs that comparison alone.
     */
    void handleTreeEvent(TreeSide side, Event event) {
        if (event.type != SWT.DefaultSelection || !(event.item instanceof TreeItem)
                || !(event.item.getData() instanceof ComparisonConfig)) {
            return;
        }
        compare(new DataCompareSession(List.of((ComparisonConfig) event.item.getData())));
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
        viewer.setInput(session);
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
        compare(session);
    }

    private void compare(DataCompareSession toRun) {
        List presentSources = new ArrayList(sources);
        presentSources.removeIf(Objects::isNull);
        List presentTargets = new ArrayList(targets);
        presentTargets.removeIf(Objects::isNull);
        if (presentSources.size() < sources.size() || presentTargets.size() < targets.size()) {
            MessageDialogs.showError(getShell(), "Data Compare & Sync",
                    "A connection of this session is no longer saved; the comparisons can't run.");
            return;
        }
        List openSources;
        List openTargets;
        try {
            openSources = open(presentSources);
            openTargets = open(presentTargets);
        } catch (ConnectionException e) {
            MessageDialogs.showError(getShell(), "Data Compare & Sync", e);
            return;
        }
        taskContext.compareAll(openSources, openTargets, toRun, AppWindow.getInstance().getDocumentTabs(), addTabs,
                getTask().getName(), Instant.now());
        taskContext.resetView();
    }

    /**
     * The navigator's open connection for each saved connection, opened when the navigator has none:
     * the results tabs compare through open connections.
     */
    private static List<Connection2> open(List connections) throws ConnectionException {
        List<Connection2> open = new ArrayList<>();
        for (Object c : connections) {
            if (c instanceof Connection3) {
                Connection3 info = (Connection3) c;
                Connection2 live = AppWindow.getInstance().getNavigator().getConnection(info.getId());
                open.add(live != null ? live : ConnectionManager2.getInstance().connect(info));
            } else {
                open.add((Connection2) c);
            }
        }
        return open;
    }

    @Override
    protected void run() {
        handleAction();
    }
}
