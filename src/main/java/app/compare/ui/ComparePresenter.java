package app.compare.ui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import app.eldanex.gui.AppWindow;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.FieldScope;
import app.task.DataCompareTask;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.export.dialog2.CollectionChooserDialog;
import t3.utils.export.dialog2.CollectionRole;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ObjectSelection;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * The tab of a saved Data Compare &amp; Sync task: its comparisons, each between a source and a
 * target collection, which the buttons below the tree add, remove and point at other collections
 * (chosen in the collection chooser). Comparing hands the session, with the connections loaded for
 * it, to the task context, which opens a results tab for each comparison.
 */
public class ComparePresenter extends TaskTabView {

    private final TaskContext taskContext;
    private final boolean addTabs;
    /**
     * Raw lists of saved connection entries, with null where a connection is gone. load replaces
     * both lists.
     */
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
        // This is the task's own session until load replaces it. Edits change it in place.
        this.session = task.getCompareJob().getSession();
        // Single selection: selectedIndex reads only the first selected item.
        viewer = new TreeViewer(this, SWT.BORDER | SWT.SINGLE);
        tree = viewer.getTree();
        tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is always a DataCompareSession, so the top-level items are its
                // comparisons, in list order.
                return ((DataCompareSession) input).getComparisons().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                if (!(element instanceof ComparisonConfig)) {
                    return new Object[0];
                }
                ComparisonConfig c = (ComparisonConfig) element;
                // The children are plain strings built on each call. Handlers and selectedIndex
                // map them back to their parent comparison.
                return new Object[] {"Source: " + DataCompareSession.name(c.getSourceConfig()),
                        "Target: " + DataCompareSession.name(c.getTargetConfig()),
                        "Match fields: " + c.describeMatchFields()};
            }

            @Override
            public Object getParent(Object element) {
                // No parent is tracked for the string children.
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
                    return DataCompareSession.describe((ComparisonConfig) element);
                }
                return String.valueOf(element);
            }
        });
        viewer.addTreeListener(new TreeRedrawListener(this));
        // A double-click or Enter on a comparison runs that comparison alone.
        tree.addListener(SWT.DefaultSelection, new SourceTreeListener(this));
        FramedPanel actions = new FramedPanel(this);
        actions.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        actions.applyToContent(area -> {
            // Four equal columns, one for each button.
            area.setLayout(new GridLayout(4, true));
            addButton(area, "Add Comparison...", this::addComparison);
            addButton(area, "Source...", () -> change(CollectionRole.SOURCE));
            addButton(area, "Target...", () -> change(CollectionRole.TARGET));
            addButton(area, "Remove", this::removeComparison);
        });
    }

    private static void addButton(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> action.run());
    }

    /** Adds a comparison of a source and a target collection chosen in turn, matched on _id. */
    void addComparison() {
        CollectionConfig source = choose(CollectionRole.SOURCE, null, null);
        // The target chooser opens only after a source is chosen. The source is also the target's
        // starting point, so the target takes over the source's filter and projection.
        CollectionConfig target = source == null ? null : choose(CollectionRole.TARGET, source, source);
        if (target != null) {
            session.getComparisons().add(
                    new ComparisonConfig(source, target, true, null, FieldScope.ALL_FIELDS, null, null));
            // A new comparison may name connections the lists don't hold yet, so they are looked
            // up again.
            changed();
        }
    }

    /** Points the selected comparison's source or target at another collection; its other settings stay. */
    void change(CollectionRole role) {
        int index = selectedIndex();
        if (index < 0) {
            return;
        }
        ComparisonConfig c = session.getComparisons().get(index);
        boolean source = role == CollectionRole.SOURCE;
        // The side being changed keeps its filter and projection on the chosen collection.
        CollectionConfig chosen = choose(role, c.getSourceConfig(), source ? c.getSourceConfig() : c.getTargetConfig());
        if (chosen != null) {
            // The comparison is rebuilt from its map so every other setting stays. The key must
            // match ComparisonConfig's map key.
            Map map = c.toMap();
            map.put(source ? "sourceCollectionConfig" : "targetCollectionConfig", chosen.toMap());
            // Replacing at the same index keeps the comparisons' order and the selection's
            // position.
            session.getComparisons().set(index, ComparisonConfig.fromCurrentMap(map));
            changed();
        }
    }

    void removeComparison() {
        int index = selectedIndex();
        if (index >= 0) {
            // The index is a top-level tree index, which equals the list index because the tree
            // shows the comparisons in order.
            session.getComparisons().remove(index);
            changed();
        }
    }

    /** The index of the comparison selected in the tree (or of the selected line's), -1 for none. */
    private int selectedIndex() {
        if (tree.getSelectionCount() == 0) {
            return -1;
        }
        TreeItem item = tree.getSelection()[0];
        // A selected detail line maps to the comparison above it.
        return tree.indexOf(item.getParentItem() != null ? item.getParentItem() : item);
    }

    /**
     * The collection chosen in the collection chooser for the given role, with the filter and
     * projection of the current one; {@code null} when cancelled. The chooser refuses the source
     * itself.
     */
    private CollectionConfig choose(CollectionRole role, CollectionConfig source, CollectionConfig current) {
        CollectionChooserDialog dialog = new CollectionChooserDialog(getShell(), source == null ? null
                : new CollectionSource(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName()),
                current == null ? new CollectionSelection(null, null, null) : new CollectionSelection(
                        current.getConnectionId(), current.getDatabaseName(), current.getCollectionName()), role);
        dialog.setTitle("Data Compare & Sync " + role.getDescription());
        if (dialog.open() != Window.OK) {
            return null;
        }
        ObjectSelection chosen = dialog.getCollection();
        return new CollectionConfig(chosen.getConnectionId(), chosen.getDatabaseName(), chosen.getSelectionName(),
                current == null ? CollectionConfig.jn : current.getFilterQuery(),
                current == null ? CollectionConfig.jo : current.getProjectionFields());
    }

    /** Shows the edited session, with the saved connections of its comparisons. */
    private void changed() {
        // The IDs are distinct, so each connection is looked up once.
        load(connections(session.getLeftIds()), connections(session.getRightIds()), session);
    }

    private static List connections(List<UUID> ids) {
        // A connection that is no longer saved becomes null in the list, and settings() counts it.
        return ids.stream().map(ConnectionManager2.getInstance()::findConnection).collect(Collectors.toList());
    }

    /**
     * A double-click (default selection) on a comparison of the tree runs that comparison alone.
     */
    void handleTreeEvent(TreeSide side, Event event) {
        // Only comparison items run. Their detail lines are strings and are ignored.
        if (event.type != SWT.DefaultSelection || !(event.item instanceof TreeItem)
                || !(event.item.getData() instanceof ComparisonConfig)) {
            return;
        }
        // The single comparison runs with the full source and target lists, so a gone connection
        // elsewhere in the session still blocks it.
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
        // The input is set before load() so that the refreshed tab shows the new session.
        viewer.setInput(session);
        load();
    }

    @Override
    protected String settings() {
        // This counts gone entries on both sides. For example, 3 comparisons with one gone source
        // give "3 comparison(s), 1 connection(s) no longer saved".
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
        // A single gone connection stops the whole run, even when the comparisons to run don't use
        // it.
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
        // The tabs are stamped with the time the run starts.
        taskContext.compareAll(openSources, openTargets, toRun, AppWindow.getInstance().getDocumentTabs(), addTabs,
                getTask().getName(), Instant.now());
        // The view is reset only after the tabs have been handed over.
        taskContext.resetView();
    }

    /**
     * The navigator's open connection for each saved connection, opened when the navigator has none:
     * the results tabs compare through open connections.
     */
    private static List<Connection2> open(List connections) throws ConnectionException {
        List<Connection2> open = new ArrayList<>();
        for (Object c : connections) {
            // A saved entry is swapped for the navigator's open connection, so no second
            // connection is opened for it.
            if (c instanceof Connection3) {
                Connection3 info = (Connection3) c;
                Connection2 live = AppWindow.getInstance().getNavigator().getConnection(info.getId());
                open.add(live != null ? live : ConnectionManager2.getInstance().connect(info));
            } else {
                // Any other entry must already be an open Connection2. Otherwise the cast throws
                // ClassCastException.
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
