package app.eldanex.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import org.pmw.tinylog.Logger;

import app.utils.ClipboardUtils;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionColors;
import app.utils.connman.StatusLogger;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.IndexFolderNode;
import app.utils.indextree.ItemNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.eldanex.gui.aggregation.AggregationEditorPanel;
import t3.eldanex.gui.gridfs.GridFsViewTab;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.ar.tabs.ContentTabItem;
import t3.eldanex.gui.nav.NavigatorListener;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tree.IndexTreeViewer;
import t3.utils.indextree.IndexSource;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;

/**
 * The navigator of the main window: the tree of open connections with their databases,
 * collections and buckets. Tabs bound to a connection register here, and listeners hear when a
 * connection is added. Connect and refresh runs report to it as their status logger: messages go
 * to the log, and errors asked to be shown open a dialog on the UI thread.
 */
public class DataManager implements StatusLogger {

    final AppWindow appWindow;
    final IndexTreeViewer tree;

    private List nodes = new ArrayList<>();
    private final List<Object> registered = new CopyOnWriteArrayList<>();
    private final List<Object> listeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> connectionAddedCallbacks = new CopyOnWriteArrayList<>();
    private String rememberedDatabase;
    private String rememberedCollection;
    private volatile boolean busy;
    private volatile boolean cancelled;
    private boolean toggle;
    private boolean readOnly;
    private CopiedIndexes copiedIndexes;
    private List<CollectionTreeNode> copiedCollections = List.of();

    DataManager(AppWindow appWindow, Composite parent) {
        this.appWindow = appWindow;
        Tree control = new Tree(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        tree = new IndexTreeViewer(control);
        new SearchablePanel(parent, tree);
        ConnectionColors.setSource(this::findColor);
        tree.setContentProvider(new ConnectionTreeContentProvider(tree, 0) {
            // The navigator lists a collection's indexes in a folder below it, read on first expand
            @Override
            public Object[] getChildren(Object parent) {
                if (parent instanceof CollectionTreeNode && ((CollectionTreeNode) parent).supportsIndexes()) {
                    return new Object[] {((CollectionTreeNode) parent).getIndexesNode()};
                }
                if (parent instanceof IndexFolderNode) {
                    ((IndexFolderNode) parent).getIndex().loadIndexes();
                }
                return super.getChildren(parent);
            }

            @Override
            public boolean hasChildren(Object element) {
                return element instanceof IndexFolderNode || super.hasChildren(element);
            }
        });
        tree.setLabelProvider(new DelegatingStyledCellLabelProvider(new ConnectionTreeLabelProvider()));
        // Double click opens a node, the same as its expand arrow
        tree.addDoubleClickListener(event -> {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (!selection.isEmpty()) {
                Object element = selection.getFirstElement();
                tree.setExpandedState(element, !tree.getExpandedState(element));
            }
        });
        // Selected nodes can be dragged onto the source and target pickers of the tool tabs
        tree.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK,
                new Transfer[] {LocalSelectionTransfer.getTransfer()}, new DragSourceAdapter() {
                    @Override
                    public void dragStart(DragSourceEvent event) {
                        LocalSelectionTransfer.getTransfer().setSelection(tree.getSelection());
                        event.doit = !tree.getSelection().isEmpty();
                    }

                    @Override
                    public void dragSetData(DragSourceEvent event) {
                        event.data = LocalSelectionTransfer.getTransfer().getSelection();
                    }

                    @Override
                    public void dragFinished(DragSourceEvent event) {
                        LocalSelectionTransfer.getTransfer().setSelection(null);
                    }
                });
        // Labels and colours follow a node's expanding or collapsing
        control.addTreeListener(new TreeRefreshListener(this));
        createContextMenu();
    }

    /**
     * The navigator's context menu: filled again each time it opens, with the actions of the kind
     * of the first selected node. In read-only mode the actions that change data are left out.
     */
    private void createContextMenu() {
        Menu menu = new Menu(tree.getControl());
        menu.addListener(SWT.Show, event -> {
            for (MenuItem item : menu.getItems()) {
                item.dispose();
            }
            fillContextMenu(menu, tree.getStructuredSelection().getFirstElement());
        });
        tree.getControl().setMenu(menu);
    }

    private void fillContextMenu(Menu menu, Object node) {
        if (node instanceof ServerNode) {
            addMenuItem(menu, "Refresh All", new RefreshMenuListener(this));
            addMenuItem(menu, "Connect...", new ConnectActionListener(this));
            addMenuItem(menu, "Disconnect", new ToolbarCloseSelectionAdapter(this));
            new MenuItem(menu, SWT.SEPARATOR);
            if (!readOnly) {
                addMenuItem(menu, "Add Database...", new RunnableSelectionListener(this, appWindow::addDatabase));
            }
            addMenuItem(menu, "Open IntelliShell", new SessionActionListener(this));
            addMenuItem(menu, "Open SQL", new SqlQueryActionListener(this));
            addMenuItem(menu, "Server Status", new RunnableSelectionListener(this, appWindow::openServerStatus));
            addMenuItem(menu, "Server Build Info", new RunnableSelectionListener(this, appWindow::openServerBuildInfo));
            addMenuItem(menu, "Manage Users", new UserManagerActionListener(this));
            addMenuItem(menu, "Manage Roles", new OpenRolesListener(this));
            addMenuItem(menu, "SQL Migration: Import from SQL", new MigrationSelectionListener(this));
        } else if (node instanceof DatabaseNode) {
            addMenuItem(menu, "Refresh", new ToolbarTreeSelectionAdapter(this));
            addMenuItem(menu, "Open IntelliShell", new SessionActionListener(this));
            addMenuItem(menu, "Open SQL", new SqlQueryActionListener(this));
            addMenuItem(menu, "Query Profiler", new RunnableSelectionListener(this, appWindow::openQueryProfiler));
            addMenuItem(menu, "Stored Functions", new OpenStoredFunctionsListener(new WindowHost(appWindow, appWindow::getDocumentTabs)));
            addMenuItem(menu, "Database Statistics", new OpenDatabaseStatsListener(this));
            addMenuItem(menu, "Collection Statistics", new OpenCollectionStatsListener(this));
            addMenuItem(menu, "Manage Users", new UserManagerActionListener(this));
            addMenuItem(menu, "Manage Roles", new OpenRolesListener(this));
            if (!readOnly) {
                addMenuItem(menu, "Import...", new ImportActionListener(this));
                new MenuItem(menu, SWT.SEPARATOR);
                addMenuItem(menu, "Add Collection...", new CreateCollectionListener(this));
                addMenuItem(menu, "Add GridFS Bucket...", new RunnableSelectionListener(this, appWindow::addGridFsBucket));
                addMenuItem(menu, "Add View...", new RunnableSelectionListener(this, this::addView));
                if (!copiedCollections.isEmpty()) {
                    addMenuItem(menu, "Paste Collection", new RunnableSelectionListener(this, this::pasteCollectionsIfLicensed));
                }
                addMenuItem(menu, "Drop Database", new RunnableSelectionListener(this, appWindow::dropSelectedDatabases));
            }
        } else if (node instanceof CollectionTreeNode || node instanceof ViewNode) {
            addMenuItem(menu, "Open Collection Tab", new ToolbarOpenSelectionAdapter(this));
            addMenuItem(menu, "Open Aggregation Editor", new ConnectionTreeListener(this));
            addMenuItem(menu, "Open Map-Reduce", new RunnableSelectionListener(this, appWindow::openMapReduce));
            addMenuItem(menu, "Open SQL", new SqlQueryActionListener(this));
            addMenuItem(menu, "Collection History", new RunnableSelectionListener(this, appWindow::openCollectionHistory));
            if (node instanceof ViewNode) {
                addMenuItem(menu, "View Definition", new OpenSelectedItemListener(this, (ViewNode) node));
            }
            addMenuItem(menu, "Schema", new OpenSchemaExplorerListener(this));
            addMenuItem(menu, "Collection Statistics", new OpenCollectionStatsListener(this));
            addMenuItem(menu, "Copy Namespace", new RunnableSelectionListener(this, this::copySelectedCollections));
            addMenuItem(menu, "Copy Collection", new RunnableSelectionListener(this, () -> {
                if (AppInfo.checkFeature(AppWindow.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
                    copySelectedCollections();
                }
            }));
            if (!readOnly && !copiedCollections.isEmpty() && node instanceof CollectionTreeNode) {
                addMenuItem(menu, "Paste Collection", new RunnableSelectionListener(this, this::pasteCollectionsIfLicensed));
            }
            addMenuItem(menu, "Export...", new ExportActionListener(this));
            if (!readOnly) {
                new MenuItem(menu, SWT.SEPARATOR);
                addMenuItem(menu, node instanceof ViewNode ? "Rename View..." : "Rename Collection...",
                        new RunnableSelectionListener(this, appWindow::renameSelectedCollection));
            }
            if (!readOnly && node instanceof CollectionTreeNode) {
                addMenuItem(menu, "Add Index...", new RunnableSelectionListener(this, appWindow::openAddIndexDialog));
                addMenuItem(menu, "Duplicate Collection...",
                        new RunnableSelectionListener(this, appWindow::duplicateSelectedCollection));
                addMenuItem(menu, "Import...", new ImportActionListener(this));
                addMenuItem(menu, "Clear Collection", new ClearCollectionListener(this));
                addMenuItem(menu, "Drop Collection", new DropCollectionListener(this));
                new MenuItem(menu, SWT.SEPARATOR);
                addMenuItem(menu, "Data Masking", new DataMaskingListener(this));
                addMenuItem(menu, "Reschema", new ReschemaSelectionAdapter(this));
                addMenuItem(menu, "SQL Migration: Export to SQL", new MigrationSelectionAdapter(this));
            }
        }
        if (node instanceof ServerNode || node instanceof DatabaseNode || node instanceof CollectionTreeNode) {
            Object[] items = getSelectedItems();
            boolean colorable = Arrays.stream(items).allMatch(SelectableItem.class::isInstance);
            Set<Class<?>> kinds = colorable ? Arrays.stream(items).map(Object::getClass).collect(Collectors.toSet())
                    : Set.of();
            ConnectionColorMenu.getInstance().addColorMenu(menu, kinds, items);
        } else if (node instanceof ItemNode) {
            addMenuItem(menu, "Edit Index...", new SelectionActionListener(this));
            addMenuItem(menu, "Copy Index", new RunnableSelectionListener(this, this::copySelectedIndexes));
            if (!readOnly) {
                addMenuItem(menu, "Hide Index", new RunnableSelectionListener(this, () -> appWindow.toggleIndexes(true)));
                addMenuItem(menu, "Unhide Index", new RunnableSelectionListener(this, () -> appWindow.toggleIndexes(false)));
                addMenuItem(menu, "Drop Index", new RunnableSelectionListener(this, appWindow::dropSelectedIndex));
            }
        }
    }

    private static void addMenuItem(Menu menu, String text, SelectionListener listener) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addSelectionListener(listener);
    }

    /**
     * Shows the given connection nodes; the list stays shared with its owner.
     */
    void setInput(List nodes) {
        this.nodes = nodes;
        if (!tree.getTree().isDisposed()) {
            tree.setInput(nodes);
        }
    }

    /**
     * Clears what the tree remembers (selection, remembered collection) and reloads it.
     */
    public void reset() {
        rememberedDatabase = null;
        rememberedCollection = null;
        if (!tree.getTree().isDisposed()) {
            tree.setSelection(StructuredSelection.EMPTY);
            tree.refresh();
        }
    }

    public IndexTreeViewer getTreeViewer() {
        return tree;
    }

    public IndexTreeViewer getCollectionTree() {
        return tree;
    }

    public IndexTreeViewer getViewer() {
        return tree;
    }

    public Tree getTree() {
        return tree.getTree();
    }

    public Control getControl() {
        return tree.getControl();
    }

    public IStructuredSelection getSelection() {
        return tree.getStructuredSelection();
    }

    public Object[] getSelectedItems() {
        return tree.getStructuredSelection().toArray();
    }

    /**
     * The connections of the nodes shown, in tree order.
     */
    public List<Connection2> getConnections() {
        List<Connection2> connections = new ArrayList<>();
        for (Object node : nodes) {
            if (node instanceof ServerNode) {
                connections.add(((ServerNode) node).getConnection());
            }
        }
        return connections;
    }

    private boolean operationsTabActive;

    /** What makes the window's operations tree. */
    public DataManager getOperationsView() {
        return this;
    }

    public t3.utils.operations.ui.OperationItem createOperationItem(Composite parent) {
        t3.utils.operations.ui.OperationItem item = new t3.utils.operations.ui.OperationItem(parent,
                appWindow.getViewerState());
        item.setRefreshServerAction(this::refreshOperations);
        appWindow.setOperationItem(item);
        return item;
    }

    /** Reads the current operations (currentOp) of every open connection into the operations tree. */
    public void refreshOperations() {
        t3.utils.operations.ui.OperationItem item = appWindow.getPreferences();
        if (item == null) {
            return;
        }
        for (Connection2 connection : getConnections()) {
            CompletableFuture.runAsync(() -> {
                Object reply;
                try {
                    reply = connection.getDatabase("admin").runCommand(new Document("currentOp", 1))
                            .getList("inprog", Document.class);
                } catch (RuntimeException e) {
                    reply = "Could not read current operations: " + e.getMessage();
                }
                Object result = reply;
                UiThread.runAsync(() -> {
                    if (!item.isDisposed()) {
                        item.setServerOperations(connection.getDisplayName(), result);
                    }
                });
            });
        }
    }

    public java.util.Optional<t3.utils.operations.Operation> getSelectedOperation() {
        return appWindow.getSelectedItem();
    }

    public void setOperationsTabActive(boolean active) {
        operationsTabActive = active;
    }

    public Connection2 getConnection(UUID connectionId) {
        for (Connection2 connection : getConnections()) {
            if (Objects.equals(connection.getId(), connectionId)) {
                return connection;
            }
        }
        return null;
    }

    /**
     * The node of the given connection, or null when it is not shown.
     */
    public ServerNode findServerNode(Connection2 connection) {
        for (Object node : nodes) {
            if (node instanceof ServerNode && ((ServerNode) node).getConnection() == connection) {
                return (ServerNode) node;
            }
        }
        return null;
    }

    public ServerNode findConnectionNode(Connection2 connection) {
        return findServerNode(connection);
    }

    /**
     * True while the navigator is in read-only mode, in which the edit actions are hidden.
     */
    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * The navigator's mode: true for read-only mode (see {@link #isReadOnly()}).
     */
    public boolean getMode() {
        return readOnly;
    }

    /**
     * Switches the navigator between read-only and editing mode.
     */
    public void switchMode() {
        setReadOnly(!readOnly);
    }

    public boolean isBusy() {
        return busy;
    }

    void setBusy(boolean busy) {
        this.busy = busy;
        if (busy) {
            cancelled = false;
        }
    }

    /**
     * Asks the running navigator task to stop; the task checks {@link #isCancelled()}.
     */
    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }

    public void addConnectionAddedCallback(Runnable callback) {
        connectionAddedCallbacks.add(callback);
    }

    /**
     * Refreshes the tree after a connection node was added and tells the callbacks.
     */
    public void fireConnectionAdded() {
        refreshTree();
        for (Runnable callback : connectionAddedCallbacks) {
            callback.run();
        }
    }

    /**
     * Remembers the collection last opened, so a refresh can select it again.
     */
    public void rememberCollection(String database, String collection) {
        this.rememberedDatabase = database;
        this.rememberedCollection = collection;
    }

    public String getRememberedDatabase() {
        return rememberedDatabase;
    }

    public String getRememberedCollection() {
        return rememberedCollection;
    }

    public void refreshItem(Object item) {
        if (item != null && !tree.getTree().isDisposed()) {
            tree.refresh(item, true);
        }
    }

    /**
     * Lists the database node's collections again in the background, shows them and then runs
     * the callback on the UI thread, also when the listing failed.
     */
    public void loadChildren(DatabaseNode node, Runnable done) {
        node.invalidate();
        CompletableFuture.runAsync(node::load).whenComplete((ignored, error) -> {
            if (error != null) {
                Logger.error(error, "Could not list the collections of {}", node.getName());
            }
            UiThread.asyncExec(() -> {
                refreshItem(node);
                done.run();
            });
        });
    }

    /**
     * The color of the deepest node of the connection that the path of names reaches (database,
     * collection ...), which shows its parent's color when it has none of its own; names starting
     * with "$" name groups or views and are passed over. Only nodes already listed are looked at,
     * so no server is asked.
     */
    public Color findColor(Connection2 connection, String... path) {
        SelectableItem node = findConnectionNode(connection);
        if (node == null) {
            return null;
        }
        for (String name : path) {
            if (name == null || name.startsWith("$")) {
                continue;
            }
            if (node instanceof DatabaseNode && !((DatabaseNode) node).isLoaded()) {
                break;
            }
            SelectableItem child = node.getChildren().stream()
                    .filter(c -> name.equals(c.getName()))
                    .findFirst().orElse(null);
            if (child == null) {
                break;
            }
            node = child;
        }
        return node.getColor();
    }

    public void refreshCollection(Object collection) {
        refreshItem(collection);
    }

    public void refreshDatabase(Object database) {
        refreshItem(database);
    }

    public void refreshTree() {
        if (!tree.getTree().isDisposed()) {
            tree.refresh();
        }
    }

    public void refreshAll() {
        refreshTree();
    }

    public void refresh() {
        refreshTree();
    }

    public void selectConnection(Connection2 connection) {
        ServerNode node = findServerNode(connection);
        if (node != null) {
            tree.setSelection(new StructuredSelection(node), true);
        }
    }

    /**
     * Selects the database (and, when named, the collection) of the connection, expanding the way
     * there.
     */
    public void selectPath(Connection2 connection, String database, String collection) {
        ServerNode node = findServerNode(connection);
        if (node == null) {
            return;
        }
        tree.setExpandedState(node, true);
        DatabaseNode db = node.findDatabaseNode(database);
        if (db == null) {
            tree.setSelection(new StructuredSelection(node), true);
            return;
        }
        tree.setExpandedState(db, true);
        Object item = collection == null ? null : db.findCollectionNode(collection);
        tree.setSelection(new StructuredSelection(item != null ? item : db), true);
    }

    /**
     * Tabs bound to a connection register here while they are open.
     */
    public void register(Object tab) {
        registered.add(tab);
    }

    public void unregister(Object tab) {
        registered.remove(tab);
    }

    public List<Object> getRegistered() {
        return new ArrayList<>(registered);
    }

    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the navigator listeners that a collection of the database changed (renamed to
     * newName), and the registered tabs that listen; the collection node carries the name it had before.
     */
    public void fireCollectionChanged(Connection2 connection, DatabaseNode database, CollectionItem collection, String newName) {
        for (Object listener : com.google.common.collect.Iterables.concat(listeners, registered)) {
            if (listener instanceof NavigatorListener navigatorListener) {
                navigatorListener.onCollectionChanged(connection, database, collection, newName);
            }
        }
    }

    public boolean isToggled() {
        return toggle;
    }

    public void setToggle() {
        toggle = true;
    }

    public void clearToggle() {
        toggle = false;
    }

    /**
     * Shows the navigator when it is hidden beside the tabs, and hides it when it is shown.
     */
    public void toggleExpanded() {
        appWindow.setExpanded(!appWindow.isExpanded());
    }

    public void setTreeVisible(boolean visible) {
        appWindow.setExpanded(visible);
    }

    /** Shows the main window's global toolbar when it is hidden, and hides it when it is shown. */
    public void toggleToolbar() {
        GlobalToolBar.toggleVisible();
    }

    /**
     * @return The container of the control that has the keyboard focus, {@code null} when no
     * control has it; the side tabs draw their border by it
     */
    public org.eclipse.swt.widgets.Composite getActiveContainer() {
        org.eclipse.swt.widgets.Control focus = tree.getControl().isDisposed() ? null
                : tree.getControl().getDisplay().getFocusControl();
        return focus == null ? null : focus.getParent();
    }

    /**
     * True while the navigator sits in the main window, which it always does.
     */
    public boolean isDocked() {
        return true;
    }

    public void refreshView() {
        refreshTree();
    }

    @Override
    public String getContext() {
        return "Connections";
    }

    @Override
    public void log(String message, boolean error, Throwable throwable, boolean showError) {
        if (error || throwable != null) {
            Logger.warn(throwable, message);
        } else {
            Logger.info(message);
        }
        if (showError && (error || throwable != null)) {
            UiThread.runAsync(() -> MessageDialogs.showError(AppWindow.getShell(), getContext(), message, throwable));
        }
    }

    @Override
    public void write(String message) {
        Logger.info(message);
    }

    @Override
    public void flush() {
    }

    // ---- copying names of the selected nodes and adding views

    /**
     * Collection > Copy Collection: puts the namespaces (database.collection) of the selected
     * collections and views on the clipboard, one a line.
     */
    public void copySelectedCollections() {
        List<String> names = new ArrayList<>();
        for (Object item : getSelectedItems()) {
            if (item instanceof CollectionTreeNode) {
                names.add(((CollectionTreeNode) item).getDatabaseName() + "." + ((CollectionTreeNode) item).getName());
            } else if (item instanceof ViewNode) {
                names.add(((ViewNode) item).getDatabaseName() + "." + ((ViewNode) item).getName());
            }
        }
        ClipboardUtils.copyTextQuietly(String.join(System.lineSeparator(), names));
        List<CollectionTreeNode> collections = Arrays.stream(getSelectedItems()).filter(CollectionTreeNode.class::isInstance)
                .map(CollectionTreeNode.class::cast).collect(Collectors.toList());
        if (!collections.isEmpty()) {
            copiedCollections = collections;
        }
    }

    /** Paste Collection, as the licence allows copying tree items (the main menu's Copy Collection asks the same). */
    private void pasteCollectionsIfLicensed() {
        if (AppInfo.checkFeature(AppWindow.getShell(), AppFeature.COPY_CONNECTION_TREE_ITEMS)) {
            pasteCollections();
        }
    }

    /**
     * Paste Collection: copies the copied collections (documents, indexes, options) into the selected
     * collection's database, or the selected database, through CollectionCopier.
     */
    public void pasteCollections() {
        Object selected = getSelection().getFirstElement();
        if (copiedCollections.isEmpty() || !(selected instanceof CollectionTreeNode || selected instanceof DatabaseNode)) {
            return;
        }
        CollectionTreeNode target;
        if (selected instanceof CollectionTreeNode) {
            target = (CollectionTreeNode) selected;
        } else {
            t3.utils.connman.net.CollectionDescriptor descriptor = new t3.utils.connman.net.CollectionDescriptor();
            descriptor.name = copiedCollections.get(0).getName();
            target = new CollectionTreeNode((DatabaseNode) selected, descriptor);
        }
        if (appWindow.getPreferences() == null) {
            appWindow.openOperations();
        }
        new CollectionCopier(appWindow.getViewerState(), this, appWindow.getMongoDbApp(), AppWindow.getShell(),
                appWindow.getPreferences()).copyCollections(new ArrayList<>(copiedCollections), target);
    }

    /**
     * Index > Copy Index: puts the selected indexes on the navigator's clipboard, from where the
     * index manager of another collection pastes them.
     */
    public void copySelectedIndexes() {
        List<IndexRef> indexes = new ArrayList<>();
        for (Object item : getSelectedItems()) {
            if (item instanceof ItemNode && !((ItemNode) item).isLoading()) {
                ItemNode index = (ItemNode) item;
                indexes.add(new IndexRef(index.getConnection(), index.getDatabaseName(), index.getCollectionName(),
                        index.getIndexName()));
            }
        }
        if (!indexes.isEmpty()) {
            copiedIndexes = new CopiedIndexes(indexes);
        }
    }

    /** Puts one index on the navigator's clipboard, as the index manager's Copy does. */
    public void copyIndex(Connection2 connection, String database, String collection, String indexName) {
        copiedIndexes = new CopiedIndexes(List.of(new IndexRef(connection, database, collection, indexName)));
    }

    /** The indexes on the navigator's clipboard, or null before any was copied. */
    public CopiedIndexes getCurrentSelection() {
        return copiedIndexes;
    }

    /**
     * Makes the copied indexes on the target collection, with the keys and options they have on
     * their own collections. Indexes whose name the target already has ({@code existingNames})
     * are left out; the user is told which were made and which not.
     */
    public void pasteIndexes(Connection2 connection, String database, String collection, List<String> existingNames) {
        CopiedIndexes copied = copiedIndexes;
        if (copied == null || copied.getItems().isEmpty()) {
            return;
        }
        CompletableFuture.supplyAsync(() -> {
            List<String> made = new ArrayList<>();
            List<String> skipped = new ArrayList<>();
            for (IndexRef ref : copied.getItems()) {
                if (existingNames != null && existingNames.contains(ref.name())) {
                    skipped.add(ref.name());
                    continue;
                }
                Document spec = null;
                for (Document index : ref.connection().getDatabase(ref.database()).getCollection(ref.collection())
                        .listIndexes()) {
                    if (ref.name().equals(index.getString("name"))) {
                        spec = new Document(index);
                    }
                }
                if (spec == null) {
                    skipped.add(ref.name());
                    continue;
                }
                spec.remove("v");
                spec.remove("ns");
                connection.getDatabase(database).runCommand(new Document("createIndexes", collection)
                        .append("indexes", List.of(spec)));
                made.add(ref.name());
            }
            return List.of(made, skipped);
        }).whenComplete((result, error) -> UiThread.runAsync(() -> {
            // The outcome goes to the target's node in the tree and to its index manager, if open
            ContentTabItem tab = appWindow.findTab(item -> item.getControl() instanceof IndexManagerTab
                    && ((IndexManagerTab) item.getControl()).getConnection() == connection
                    && database.equals(((IndexManagerTab) item.getControl()).getDatabaseName())
                    && collection.equals(((IndexManagerTab) item.getControl()).getCollectionName()));
            CopyIndexesTask done = new CopyIndexesTask(appWindow, tab == null ? null : (IndexManagerTab) tab.getControl(),
                    error != null ? copied.getItems() : result.get(0), new IndexRef(connection, database, collection, null));
            done.setError(error);
            done.run();
            if (error != null) {
                return;
            }
            String message = "Indexes made on " + collection + ": " + (result.get(0).isEmpty() ? "none"
                    : String.join(", ", result.get(0)));
            if (!result.get(1).isEmpty()) {
                message += "\nNot made (the name is taken or the index is gone): " + String.join(", ", result.get(1));
            }
            MessageDialogs.showInfo(AppWindow.getShell(), "Paste Indexes", message);
        }));
    }

    /** An index, as copied: its collection and name. */
    public record IndexRef(Connection2 connection, String database, String collection, String name)
            implements IndexSource {

        @Override
        public Connection2 getConnection() {
            return connection;
        }

        @Override
        public String getDatabaseName() {
            return database;
        }

        @Override
        public String getCollectionName() {
            return collection;
        }
    }

    /** The indexes that Copy Index put on the navigator's clipboard. */
    public static final class CopiedIndexes {
        private final List<IndexRef> items;

        CopiedIndexes(List<IndexRef> items) {
            this.items = List.copyOf(items);
        }

        public List<IndexRef> getItems() {
            return items;
        }
    }

    /** GridFS > Copy Bucket: puts the namespace (database.bucket) of the selected bucket on the clipboard. */
    public void copyBucket() {
        CollectionTreeNode bucket = getSelectedBucket();
        if (bucket != null) {
            ClipboardUtils.copyTextQuietly(bucket.getDatabaseName() + "." + bucketName(bucket));
        }
    }

    /**
     * Collection > Add View Here: makes a view, under a name the user gives, that shows the
     * selected collection or view as it is (an empty pipeline, to be edited later).
     */
    public void addView() {
        Object selected = getSelection().getFirstElement();
        String database;
        String source;
        if (selected instanceof CollectionTreeNode) {
            database = ((CollectionTreeNode) selected).getDatabaseName();
            source = ((CollectionTreeNode) selected).getName();
        } else if (selected instanceof ViewNode) {
            database = ((ViewNode) selected).getDatabaseName();
            source = ((ViewNode) selected).getName();
        } else if (selected instanceof DatabaseNode) {
            database = ((DatabaseNode) selected).getName();
            InputDialog from = new InputDialog(AppWindow.getShell(), "Add View", "Collection or view that the view reads from:",
                    "", text -> text == null || text.isBlank() ? "Enter a name" : null);
            if (from.open() != Window.OK) {
                return;
            }
            source = from.getValue().trim();
        } else {
            return;
        }
        Connection2 connection = ((SelectableItem) selected).getConnection();
        InputDialog dialog = new InputDialog(AppWindow.getShell(), "Add View", "Name of the view on '" + source + "':",
                source + "_view", text -> text == null || text.isBlank() ? "Enter a name" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String view = dialog.getValue().trim();
        TelemetryLogger.INSTANCE.logOpenedCreateView();
        CompletableFuture.runAsync(() -> connection.getDatabase(database).createView(view, source, List.of()))
                .whenComplete((ignored, error) -> UiThread.runAsync(() -> {
                    if (error != null) {
                        MessageDialogs.showError(AppWindow.getShell(), "Add View", error.getMessage(), error);
                    } else {
                        appWindow.refreshDatabase(connection, database);
                    }
                }));
    }

    // ---- GridFS buckets: a bucket is shown by its two collections, NAME.files and NAME.chunks

    /** The bucket name of a bucket's files or chunks collection, else null. */
    static String bucketName(CollectionTreeNode collection) {
        String name = collection.getName();
        for (String suffix : new String[]{".files", ".chunks"}) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return null;
    }

    /** The selected collection when it is one of a bucket's collections, else null. */
    public CollectionTreeNode getSelectedBucket() {
        Object selected = getSelection().getFirstElement();
        if (selected instanceof CollectionTreeNode && bucketName((CollectionTreeNode) selected) != null) {
            return (CollectionTreeNode) selected;
        }
        return null;
    }

    /**
     * Opens the Aggregation Editor on the query's collection with the query's pipeline, as the
     * query code view's Open in Aggregation Editor does.
     */
    public void openAggregation(AggregateQuery query, String from) {
        TelemetryLogger.INSTANCE.logOpenedAggregationScreen(from);
        EditorContainer tabs = appWindow.getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText("Aggregation: " + query.getCollectionName());
        AggregationEditorPanel editor = new AggregationEditorPanel(tab, tab.getFolder(), SWT.NONE, true,
                query.getConnection(), query.getDatabaseName(), query.getCollectionName(), false);
        editor.loadQuery(null, query);
        editor.initialize();
        tab.setControl(editor);
        tabs.selectTab(tab);
    }

    /** GridFS > Open GridFS View: the files of the selected bucket in a new tab. */
    public void openGridFsView() {
        CollectionTreeNode bucket = getSelectedBucket();
        if (bucket == null) {
            return;
        }
        EditorContainer tabs = appWindow.getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText(bucketName(bucket));
        tab.setControl(GridFsViewTab.create(tab.getFolder(), appWindow, bucket.getConnection(),
                bucket.getDatabaseName(), bucketName(bucket), tab));
        tabs.selectTab(tab);
    }

    // ---- the actions that the navigator listeners run on the selection

    /** Open Collection Tab: the selected collection or view in a collection tab. */
    public void open() {
        appWindow.openCollection("connectionTree");
    }

    /** Disconnect: closes the connection of the selected connection node. */
    public void close() {
        Object selected = getSelection().getFirstElement();
        if (selected instanceof ServerNode) {
            appWindow.getIndexer().disconnectConnection(((ServerNode) selected).getConnection());
        }
    }

    /** Refresh on a database: lists the selected database's collections again. */
    public void onTreeAction() {
        Object selected = getSelection().getFirstElement();
        if (selected instanceof DatabaseNode) {
            loadChildren((DatabaseNode) selected, () -> { });
        }
    }

    /** Open IntelliShell: a shell session on the selected node's connection and database. */
    public void runSessionAction() {
        appWindow.openIntelliShell("connectionTree");
    }

    /** The selected index's action: opens it in the index editor. */
    public void runSelectionAction() {
        appWindow.runSelectedItemAction();
    }

    /** A menu action named by where it comes from: opens the Aggregation Editor on the selection. */
    public void handleMenuAction(String from) {
        appWindow.openAggregationEditor(from);
    }

    /** File > Save > Save query: saves the query of the tab in front as a saved query. */
    public void save() {
        EditorContainer tabs = appWindow.getDocumentTabs();
        Object content = tabs == null || tabs.isDisposed() ? null : tabs.getActiveContent();
        if (content instanceof t3.eldanex.gui.dialogs.QueryEditorTab) {
            ((t3.eldanex.gui.dialogs.QueryEditorTab) content).saveQuery();
        }
    }

    /** File > Manage SQL Connections: the manager of the saved SQL connections. */
    public void runManagerAction() {
        appWindow.getMongoDbApp().manageSqlConnections();
    }

    /** Help > Knowledge Base: the program's help pages in the system browser. */
    public void showHelp() {
        org.eclipse.swt.program.Program.launch(app.utils.AppInfo2.HELP_LINK.getUrl());
    }
}
