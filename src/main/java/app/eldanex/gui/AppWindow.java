package app.eldanex.gui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.bson.BsonDocument;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingJob;
import app.utils.AppInfo;
import app.utils.Editor;
import app.utils.ThrowableMessages;
import app.utils.connman.StatusLogger;
import app.utils.indextree.DatabaseNode;
import app.utils.sqlexport.MigrationToSqlJob;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.IndexFolderNode;
import app.utils.indextree.ItemNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import app.utils.connman.Connection2;
import app.schema.docgen.AnalysisController;
import analysis.AnalysisManager;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import t3.eldanex.gui.banner.BannerPanel;
import t3.eldanex.gui.banner.BannerSink;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.model.ScriptJob;
import t3.eldanex.gui.profiler.QueryProfilerTab;
import t3.eldanex.gui.query.SearchTabOpener;
import t3.eldanex.gui.aggregation.AggregationEditorPanel;
import app.eldanex.gui.sqltab.SqlTab;
import app.tasks.TasksTabPanel;
import app.task.BsonArchiveImportTask;
import app.task.BsonFolderImportTask;
import app.task.CsvImportTask;
import app.task.DataMaskingTask;
import app.task.JsonImportTask;
import app.task.MigrationFromSqlTask;
import app.task.MigrationToSqlTask;
import app.task.ReschemaTask;
import app.task.SqlImportTask;
import app.task.TaskHandle;
import t3.utils.export.TransferJob;
import t3.utils.sqlimport.SqlImportJob;
import app.tasks.ScheduledTask;
import t3.eldanex.gui.mapreduce.MapReduceTab;
import t3.utils.telemetry.TelemetryLogger;
import t3.eldanex.gui.server.AllCollectionStatsTabFactory;
import t3.eldanex.gui.server.ServerStatusChartsTab;
import t3.eldanex.gui.server.CollectionStatsTabFactory;
import t3.eldanex.gui.server.ServerBuildInfoView;
import t3.eldanex.gui.server.ServerStatusTab;
import t3.eldanex.gui.validation.ValidationSettings;
import t3.gateway.api.ConnectionGateway;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.ar.tabs.TabHost;
import t3.utils.export.node.CollectionSource;
import t3.utils.gui.dialogs.AboutDialog;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.shell.generator.MongoShellGenerator;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.operations.OperationManager;
import t3.utils.progress.ProgressTracker;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;
import t3.utils.swt.UiThread;
import eldanex.mongodb.app.AppController;

/**
 * The application's main window: the main shell with the global toolbar, the banner area, the
 * connection navigator on the left and the primary tab host on the right, and the menu bar. There
 * is one per process; {@link #create(Shell)} makes it and {@link #getInstance()} returns it.
 */
public class AppWindow {

    private static final String SASH_WEIGHTS_KEY = "AppWindow.sash.weights";

    /**
     * The main shell; set by create, read by listeners that outlive a window reset.
     */
    static Shell mainShell;

    private static AppWindow instance;

    private final Shell shell;
    private final OperationManager viewerState = new OperationManager();
    private final WindowContext context = new WindowContext();
    private final List<Runnable> refreshCallbacks = new CopyOnWriteArrayList<>();
    /** The menu bar of each shell: the main shell and the shells of undocked tab folders. */
    private final Map<Shell, MainMenuBuilder> menus = new HashMap<>();

    private Indexer indexer;
    private List nodes = new ArrayList<>();
    private DataManager navigator;
    private AnalysisController reportHub;
    private TabHost tabHost;
    private BannerPanel banner;
    private MainMenuBuilder menuBuilder;
    private SashForm sash;
    /** The left part's panes: the navigator and, once opened, My Resources. */
    private Composite sidePanes;
    private final org.eclipse.swt.custom.StackLayout sideStack = new org.eclipse.swt.custom.StackLayout();
    private Composite navigatorPane;
    private t3.eldanex.gui.panels.ResourcesPanel resourcesPanel;
    private ConnectionGateway gateway;
    private EditorContainer activeEditor;
    private boolean crashed;
    private boolean closing;
    private boolean contentsCreated;
    private boolean viewsInitialized;
    private boolean busy;
    private String lastSelectedLanguage;
    private app.compare.ui.TaskContext compareContext;

    private AppWindow(Shell shell) {
        this.shell = shell;
        // Made with the window: the controller hands it to the update service before the contents
        // exist.
        banner = new BannerPanel(shell, SWT.NONE);
        banner.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    }

    /**
     * Makes the main window on the given (not yet opened) shell and remembers it as the current
     * one.
     */
    public static AppWindow create(Shell shell) {
        mainShell = shell;
        instance = new AppWindow(shell);
        SelectableItem.setNavigator(instance::selectItems);
        return instance;
    }

    public static AppWindow getInstance() {
        return instance;
    }

    /**
     * The current main window, or null before create has run.
     */
    public static AppWindow getCurrent() {
        return instance;
    }

    public static Shell getShell() {
        return mainShell;
    }

    /**
     * Asks whether a feature should be used on a server whose version is not supported; true when
     * the user goes on.
     */
    public static boolean ensureServerVersion(Shell parent, Connection2 connection, String featureName) {
        return MessageDialog.openQuestion(parent, "Unsupported server version",
                featureName + " does not support the MongoDB server version of this connection and may"
                        + " not work as expected.\n\nDo you want to continue anyway?");
    }

    /**
     * Builds the shell's contents: toolbar, banners, navigator and tab host side by side, and the
     * menu bar. Runs once; later calls do nothing.
     */
    public void createContents() {
        if (contentsCreated) {
            return;
        }
        contentsCreated = true;
        shell.setText(AppInfo.getName());
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 0;
        shell.setLayout(layout);

        GlobalToolBar.initialize(this);

        banner.moveBelow(null);

        sash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite left = new Composite(sash, SWT.NONE);
        GridLayout leftLayout = fillLayout();
        leftLayout.numColumns = 2;
        leftLayout.horizontalSpacing = 0;
        left.setLayout(leftLayout);
        // side tabs switch the left pane between the navigator and My Resources
        Composite sideTabs = new Composite(left, SWT.NONE);
        sideTabs.setLayout(fillLayout());
        GridData tabsData = new GridData(SWT.FILL, SWT.FILL, false, true);
        tabsData.widthHint = 26;
        sideTabs.setLayoutData(tabsData);
        sidePanes = new Composite(left, SWT.NONE);
        sidePanes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        sidePanes.setLayout(sideStack);
        navigatorPane = new Composite(sidePanes, SWT.NONE);
        navigatorPane.setLayout(fillLayout());
        sideStack.topControl = navigatorPane;
        navigator = new DataManager(this, navigatorPane);
        navigator.setInput(nodes);
        new t3.eldanex.gui.panels.SideTab(sideTabs, "Connections", () -> sideStack.topControl == navigatorPane,
                this::openConnectionsTab);
        new t3.eldanex.gui.panels.SideTab(sideTabs, "My resources",
                () -> resourcesPanel != null && sideStack.topControl == resourcesPanel, this::openMyResourcesTab);

        Composite right = new Composite(sash, SWT.NONE);
        right.setLayout(fillLayout());
        // Folders restored into other shells get their menu bar; the main shell's follows below.
        Consumer<TabFolder> createMenu = folder -> {
            if (folder.getShell() != shell) {
                createMenu(folder.getShell());
            }
        };
        // the work area first; a restored tab host gives the shell the bounds the last session saved
        restoreBounds();
        tabHost = TabHost.getOrCreate(right, createMenu);
        activeEditor = tabHost;

        sash.setWeights(loadSashWeights());
        sash.addDisposeListener(e -> saveSashWeights());

        menuBuilder = new MainMenuBuilder(this, tabHost, true);
        menuBuilder.attachTo(shell);
        menus.put(shell, menuBuilder);

        shell.addListener(SWT.Close, event -> {
            closing = EditorContainer.canCloseAll();
            event.doit = closing;
        });
    }

    /**
     * Shows the My Resources pane (saved queries, connections and tasks in their folders) in the
     * left part of the window, in place of the navigator; the pane is made on first use and keeps
     * its own sash weights.
     */
    public void openMyResourcesTab() {
        if (sidePanes == null || sidePanes.isDisposed()) {
            return;
        }
        if (resourcesPanel == null || resourcesPanel.isDisposed()) {
            resourcesPanel = new t3.eldanex.gui.panels.ResourcesPanel(sidePanes, SWT.NONE, this);
        }
        int[] weights = resourcesPanel.getWidths();
        if (weights != null && weights.length == sash.getWeights().length) {
            sash.setWeights(weights);
        }
        showSidePane(resourcesPanel);
    }

    /** Shows the navigator again in the left part of the window. */
    public void openConnectionsTab() {
        if (resourcesPanel != null && !resourcesPanel.isDisposed() && sideStack.topControl == resourcesPanel) {
            resourcesPanel.setWidths(sash.getWeights());
        }
        showSidePane(navigatorPane);
    }

    /**
     * @return The My Resources pane, {@code null} until it is opened
     */
    public t3.eldanex.gui.panels.ResourcesPanel getResourcesPanel() {
        return resourcesPanel;
    }

    private void showSidePane(org.eclipse.swt.widgets.Control pane) {
        sideStack.topControl = pane;
        sidePanes.layout(true, true);
        sidePanes.getParent().layout(true, true);
    }

    private static GridLayout fillLayout() {
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        return layout;
    }

    /**
     * Gives a shell of an undocked tab folder its own menu bar.
     */
    private void createMenu(Shell target) {
        EditorContainer container = EditorContainer.forShell(target);
        MainMenuBuilder builder = new MainMenuBuilder(this, container);
        builder.attachTo(target);
        menus.put(target, builder);
        target.addDisposeListener(e -> menus.remove(target));
    }

    private int[] loadSashWeights() {
        String stored = AppSettings.getInstance().getUiState().getString(SASH_WEIGHTS_KEY, "25,75");
        String[] parts = stored.split(",");
        try {
            return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())};
        } catch (RuntimeException e) {
            return new int[]{25, 75};
        }
    }

    private void saveSashWeights() {
        int[] weights = sash.getWeights();
        if (weights.length == 2) {
            AppSettings.getInstance().getUiState().setString(SASH_WEIGHTS_KEY, weights[0] + "," + weights[1]);
        }
    }

    /**
     * Sizes the shell to the work area of the primary monitor, the first time it is shown.
     */
    private void restoreBounds() {
        shell.setBounds(shell.getDisplay().getPrimaryMonitor().getClientArea());
    }

    /**
     * Fills the views after the licence step: the navigator's connections and the tabs of the
     * last session.
     */
    public void initializeViews() {
        if (viewsInitialized) {
            return;
        }
        viewsInitialized = true;
        // The Quickstart tips show what the user has tried; tracking starts with the views.
        ProgressTracker.INSTANCE.initialize();
        navigator.setInput(nodes);
        tabHost.updateQuickstart(false, false);
        refreshWindow();
        if (!AppSettings.getInstance().isWelcomeDismissed()) {
            // after the tabs restored with the session, which may hold the Welcome tab already
            shell.getDisplay().asyncExec(this::openOnboarding);
        }
    }

    /**
     * Opens the Welcome tab (or selects the one restored with the session) and hides the
     * navigator until the tab is closed, which dismisses it for later starts.
     */
    public void openOnboarding() {
        ContentTabItem tab = t3.eldanex.gui.onboarding.OnboardingTab.getController();
        if (tab == null) {
            EditorContainer tabs = getDocumentTabs();
            tab = tabs.addTab(tabs.getActiveFolder(), false);
            tab.setShowClose(true);
            tab.setText("Welcome");
            try {
                tab.setControl(t3.eldanex.gui.onboarding.OnboardingTab.getInstance(tab.getFolder()));
            } catch (org.eclipse.swt.SWTError e) {
                tab.dispose();
                return;
            }
        }
        getDocumentTabs().selectTab(tab);
        updateLayout(false);
    }

    /**
     * Opens the shell (if hidden) and gives it focus.
     */
    public void activate() {
        if (shell.isDisposed()) {
            return;
        }
        if (!shell.isVisible()) {
            shell.open();
        }
        bringToFront(shell);
    }

    public void hide() {
        if (!shell.isDisposed()) {
            shell.setVisible(false);
        }
    }

    public void bringToFront(Shell target) {
        if (target == null || target.isDisposed()) {
            return;
        }
        if (target.getMinimized()) {
            target.setMinimized(false);
        }
        target.setVisible(true);
        target.forceActive();
    }

    /**
     * Drops the session's view of connections after a logout, so the next login starts empty.
     */
    public void reset() {
        nodes.clear();
        if (navigator != null) {
            navigator.reset();
        }
        refreshAll();
    }

    public void setIndexer(Indexer indexer) {
        this.indexer = indexer;
    }

    public Indexer getIndexer() {
        return indexer;
    }

    /**
     * The controller of the MongoDB connections and the database browser.
     */
    public AppController getMongoDbApp() {
        return (AppController) indexer;
    }

    /**
     * Sets the list of connection nodes the navigator shows; the list is shared with the
     * controller, which adds and removes nodes in it.
     */
    public void showItems(List items) {
        this.nodes = items;
        if (navigator != null) {
            navigator.setInput(items);
        }
    }

    public DataManager getNavigator() {
        return navigator;
    }

    public TabHost getTabManager() {
        return tabHost;
    }

    public TabHost getMainView() {
        return tabHost;
    }

    /**
     * The container whose tab was focused last: the primary tab host or an undocked folder.
     */
    public EditorContainer getDocumentTabs() {
        return activeEditor != null && !activeEditor.isDisposed() ? activeEditor : tabHost;
    }

    public OperationManager getViewerState() {
        return viewerState;
    }

    /** The operations tree, made by the first operations tab that opened; null before. */
    private t3.utils.operations.ui.OperationItem operationItem;

    public t3.utils.operations.ui.OperationItem getPreferences() {
        return operationItem;
    }

    public void setOperationItem(t3.utils.operations.ui.OperationItem operationItem) {
        this.operationItem = operationItem;
    }

    /** The operation selected in the operations tree. */
    public java.util.Optional<t3.utils.operations.Operation> getSelectedItem() {
        return operationItem == null ? java.util.Optional.empty() : operationItem.getSelectedOperation();
    }

    /** Shows the navigator again after the operations tab took its place. */
    public void reloadNavigator() {
        setExpanded(true);
        refreshNavigator();
    }

    /** View > Operations: the program's and the servers' current operations, in one tab. */
    public void openOperations() {
        ContentTabItem open = findTab(tab -> tab.getContent() instanceof t3.utils.operations.ui.OperationsPanel);
        if (open != null) {
            open.getFolder().getController().selectTab(open);
            return;
        }
        openTab("Operations", tab -> t3.utils.operations.ui.OperationsPanel.create(tab.getFolder(), this,
                new ArrayList<>(), !isExpanded()));
    }

    /**
     * File > Current Operations, for the tab in front: the Operations tab, with the current
     * operations (currentOp) of the open connections, among them the tab's, read again now.
     */
    public void openCurrentOps(EditorContainer container, Connection2 connection, String database, String collection) {
        TelemetryLogger.INSTANCE.logOpenedCurrentOps();
        if (container != null && !container.isDisposed()) {
            setActiveEditor(container);
        }
        openOperations();
        navigator.refreshOperations();
    }

    /**
     * What the window's views share, such as the images they draw with.
     */
    public WindowContext getContext() {
        return context;
    }

    /**
     * Where update and licence banners of the main window go.
     */
    public BannerSink getEditorFolder() {
        return banner;
    }

    public void setGateway(ConnectionGateway gateway) {
        this.gateway = gateway;
    }

    public ConnectionGateway getGateway() {
        return gateway;
    }

    public void setCrashed(boolean crashed) {
        this.crashed = crashed;
    }

    public boolean isCrashed() {
        return crashed;
    }

    public boolean isClosing() {
        return closing || shell.isDisposed();
    }

    public boolean isOpen() {
        return !shell.isDisposed() && shell.isVisible();
    }

    /**
     * True while no navigator task runs and the window is not closing.
     */
    public boolean isIdle() {
        return !busy && !isClosing() && (navigator == null || !navigator.isBusy());
    }

    void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * Called when a tab container gets focus; the menus then follow that container.
     */
    public void onActivate(EditorContainer container) {
        if (container == null || container.isDisposed()) {
            return;
        }
        activeEditor = container;
        if (menuBuilder != null && container.getShell() == shell) {
            menuBuilder.connection = container;
        }
    }

    public void setActiveEditor(EditorContainer container) {
        onActivate(container);
    }

    public void setActiveController(EditorContainer container) {
        onActivate(container);
    }

    /**
     * The active content of the given container (or of the tab's container) when it is of the
     * given type, else null.
     */
    public <T> T lookup(Object source, Class<T> type) {
        EditorContainer container = null;
        if (source instanceof EditorContainer) {
            container = (EditorContainer) source;
        } else if (source instanceof ContentTabItem) {
            Object content = ((ContentTabItem) source).getContent();
            return type.isInstance(content) ? type.cast(content) : null;
        }
        if (container == null || container.isDisposed()) {
            return null;
        }
        Object content = container.getActiveContentOf(type);
        return type.isInstance(content) ? type.cast(content) : null;
    }

    /**
     * The documents view of the container's active tab, or null when that tab shows none.
     */
    @SuppressWarnings("unchecked")
    public <T> T findActiveView(EditorContainer container) {
        app.utils.docsview.BaseDocsView view = lookup(container, app.utils.docsview.BaseDocsView.class);
        if (view == null) {
            // A collection tab shows its documents in a documents view of its own.
            t3.utils.collectionview.CollectionViewBase tab = lookup(container, t3.utils.collectionview.CollectionViewBase.class);
            view = tab == null ? null : tab.getResultsView();
        }
        if (view == null) {
            // Map-reduce, the aggregation editor and the statistics tabs show the documents of their active results.
            app.utils.docsview.ExportableView results = lookup(container, app.utils.docsview.ExportableView.class);
            view = results == null ? null : results.getActiveResults();
        }
        return (T) view;
    }

    public void addRefreshCallback(Runnable callback) {
        refreshCallbacks.add(callback);
    }

    public void removeRefreshCallback(Runnable callback) {
        refreshCallbacks.remove(callback);
    }

    /**
     * Rebuilds the menus for the current edition and runs the registered refresh callbacks.
     */
    public void refreshWindow() {
        if (isClosing()) {
            return;
        }
        if (menuBuilder != null) {
            menuBuilder.refresh();
        }
        if (tabHost != null) {
            tabHost.refreshContent();
        }
        for (Runnable callback : refreshCallbacks) {
            callback.run();
        }
    }

    /**
     * Redraws every shell of the window, main and undocked, with all their tabs, so the tabs'
     * connection colours follow a colour changed in the navigator.
     */
    public void resetWorkspace() {
        for (Shell target : menus.keySet()) {
            if (!target.isDisposed()) {
                Rectangle area = target.getClientArea();
                target.redraw(area.x, area.y, area.width, area.height, true);
            }
        }
    }

    /**
     * The menu bar of the main window, or null before the contents are built.
     */
    public MainMenuBuilder getViewMenu() {
        return menuBuilder;
    }

    /**
     * Builds the menu bar again when the edition changed.
     */
    public void updateMenuBar() {
        if (menuBuilder != null) {
            menuBuilder.refresh();
        }
    }

    /**
     * The saved and open connections of the controller.
     */
    public ConnectionManager2 getConnectionManager() {
        return getMongoDbApp().getConnectionManager();
    }

    /**
     * The presenter of the Schema Explorer tabs (made on first use). Exploring documents from an
     * analysis opens them in a collection tab with the query built for the chosen field.
     */
    public AnalysisController getReportHub() {
        if (reportHub == null) {
            reportHub = new AnalysisManager(ConnectionManager2.getInstance());
            reportHub.setAnalysisData((result, query, container) -> {
                Connection2 connection = result.getSource().getConnection()
                        .orElseGet(() -> getMongoDbApp().findConnection(result.getUuid()));
                if (connection == null) {
                    showError("Schema", "The connection of this analysis is not open.");
                    return;
                }
                String database = result.getSource().getDatabaseName();
                String collection = result.getSource().getCollectionName();
                openTab(collection, tab -> {
                    CollectionTab collectionTab = CollectionTab.create(tab.getFolder(), this, connection, tab,
                            database, collection);
                    collectionTab.load(new t3.utils.collectionview.QueryBookmark(new Document(
                            t3.utils.collectionview.QueryBookmark.queryType().getSpecificTypeString(), query).toJson()));
                    return collectionTab;
                });
            });
        }
        return reportHub;
    }

    public void refreshNavigator() {
        if (navigator != null) {
            navigator.refreshAll();
        }
    }

    public void refreshAll() {
        refreshNavigator();
        GlobalToolBar.refresh();
        refreshWindow();
    }

    /** After the licence changed: the menus, toolbar and navigator follow the licence now in force. */
    public void refreshLicense() {
        refreshAll();
    }

    public void selectConnection(Connection2 connection) {
        if (navigator != null) {
            navigator.selectConnection(connection);
        }
    }

    public void selectConnectionPath(Connection2 connection, String database, String collection) {
        if (navigator != null) {
            navigator.selectPath(connection, database, collection);
        }
    }

    /**
     * Selects the database (and, when named, the collection) of the open connection with the given
     * ID in the navigator; nothing happens when that connection is not open.
     */
    public void selectLeaf(UUID connectionId, String database, String collection) {
        Connection2 connection = navigator == null || connectionId == null ? null : navigator.getConnection(connectionId);
        if (connection != null) {
            selectConnectionPath(connection, database, collection);
        }
    }

    public void setLastSelectedLanguage(String language) {
        this.lastSelectedLanguage = language;
    }

    public String getLastSelectedLanguage() {
        return lastSelectedLanguage;
    }

    public void showQuickstart(boolean focus) {
        if (tabHost != null) {
            tabHost.updateQuickstart(focus, false);
        }
    }

    public void showError(String title, String message) {
        MessageDialogs.showError(shell, title, message);
    }

    /**
     * Runs a task (such as an export) in the background; name tells it in the log, origin where it
     * was started.
     */
    public void runTask(Runnable task, String name, String origin) {
        new app.utils.NamedThread(() -> {
            Logger.info(name + " started from " + origin);
            task.run();
            Logger.info(name + " ended");
        }, name).start();
    }

    /**
     * Opens the export editor on what the export wizard of a documents view was finished with:
     * the chosen source, with the chosen format shown first.
     */
    public void openExportTab(t3.utils.export.wizard.model.config.ExportConfiguration config,
            t3.utils.export.config.model.enums.ExportFormat format, String origin, TabFolder folder) {
        if (config.getChosenSource() == null) {
            return;
        }
        Logger.debug("Export editor opened from " + origin);
        new t3.utils.export.dialog.ExportUnitDialog(shell, config.getChosenSource(), format).open();
    }

    /**
     * Runs the action on the UI thread of the main shell, at once when already on it.
     */
    public void runOnUi(Runnable action) {
        Display display = shell.getDisplay();
        if (display.getThread() == Thread.currentThread()) {
            action.run();
        } else if (!display.isDisposed()) {
            display.asyncExec(action);
        } else {
            Logger.debug("Display disposed, dropping UI action");
        }
    }

    /*
     * The connection tree after server actions. The tree nodes list their children from the
     * server when first asked, so a change on the server is shown by dropping the cached children
     * of the parent node and refreshing it in the navigator.
     */

    /**
     * Drops the cached children of the connection's node and redraws it.
     */
    public void refreshConnection(Connection2 connection) {
        ServerNode server = findServerNode(connection);
        if (server != null) {
            server.invalidate();
            refreshTreeItem(server);
        }
    }

    /**
     * Drops the cached collections of the named database of the connection and redraws it; when
     * the database is not shown (new or gone), the connection node is refreshed instead.
     */
    public void refreshConnection(Connection2 connection, String databaseName) {
        DatabaseNode database = findDatabaseNode(connection, databaseName);
        if (database == null) {
            refreshConnection(connection);
            return;
        }
        database.invalidate();
        refreshTreeItem(database);
    }

    public void refreshDatabase(Connection2 connection, String databaseName) {
        refreshConnection(connection, databaseName);
    }

    /**
     * Redraws a renamed collection or view and its database.
     */
    public void refreshNode(Connection2 connection, DatabaseNode database, SelectableItem node, String name) {
        refreshTreeItem(node);
        refreshConnection(connection, database.getName());
    }

    /**
     * Selects the child of the node's database that has the given name.
     */
    public void findChildByName(SelectableItem node, String name) {
        SelectableItem parent = node.getParent();
        if (parent instanceof DatabaseNode) {
            SelectableItem child = ((DatabaseNode) parent).findChild(name);
            select(child != null ? child : parent);
        }
    }

    /**
     * Shows a database made on the connection's server and selects it.
     */
    public void createDatabase(ServerNode server, String databaseName) {
        server.invalidate();
        DatabaseNode database = server.addDatabase(databaseName);
        refreshTreeItem(server);
        expand(server);
        select(database);
    }

    /**
     * Shows a GridFS bucket made in the database and selects its files collection.
     */
    public void createGridFs(DatabaseNode database, String bucketName) {
        database.invalidate();
        refreshTreeItem(database);
        expand(database);
        SelectableItem bucket = database.getBucketItem(bucketName);
        select(bucket != null ? bucket : database);
    }

    /**
     * Shows a collection made in the database and selects it.
     */
    public void createCollection(DatabaseNode database, String collectionName, boolean timeSeries,
            List indexes, String shellText) {
        database.invalidate();
        refreshTreeItem(database);
        expand(database);
        SelectableItem collection = database.findChild(collectionName);
        select(collection != null ? collection : database);
    }

    /**
     * Brings the given nodes in line with the server after a change there: index nodes whose index
     * is gone leave their collection's index folder, other nodes are redrawn.
     */
    public void updateBucketNodes(List nodes) {
        for (Object node : nodes) {
            if (node instanceof ItemNode) {
                ItemNode index = (ItemNode) node;
                index.getIndexesFolder().removeChild(index);
                refreshTreeItem(index.getCollection());
            } else {
                refreshTreeItem(node);
            }
        }
    }

    /**
     * Redraws the parents of the given nodes, whose children changed on the server.
     */
    public void updateItems(List<SelectableItem> items) {
        for (SelectableItem item : items) {
            SelectableItem parent = item.getParent();
            if (parent instanceof DatabaseNode) {
                ((DatabaseNode) parent).invalidate();
            }
            refreshTreeItem(parent != null ? parent : item);
        }
    }

    /**
     * Lists the children of the node's parent again, so the tree shows whether the node is still
     * on the server and what it now holds.
     */
    public void removeItem(SelectableItem item) {
        SelectableItem parent = item.getParent();
        if (parent instanceof DatabaseNode) {
            ((DatabaseNode) parent).invalidate();
        } else if (parent instanceof IndexFolderNode) {
            ((IndexFolderNode) parent).removeChild((ItemNode) item);
        }
        refreshTreeItem(parent != null ? parent : item);
    }

    /**
     * Takes the dropped databases out of their connections' nodes.
     */
    public void removeDatabases(List databases) {
        for (Object database : databases) {
            ServerNode server = ((DatabaseNode) database).getServerNode();
            server.invalidate();
            refreshTreeItem(server);
        }
    }

    /**
     * Takes an index node whose index changed on the server out of the tree; its collection lists
     * the indexes again when next opened.
     */
    public void handleNodeDeleted(ItemNode node) {
        removeItem(node);
        select(node.getCollection());
    }

    public void selectItems(List items) {
        if (navigator != null && !navigator.getTree().isDisposed()) {
            navigator.getTreeViewer().setSelection(new StructuredSelection(items), true);
        }
    }

    /**
     * Shows the connection's node, expanded when asked, and selects it.
     */
    public void revealItem(ServerNode server, boolean expand) {
        if (navigator == null || navigator.getTree().isDisposed()) {
            return;
        }
        navigator.refreshTree();
        if (expand) {
            expand(server);
        }
        select(server);
    }

    /**
     * Shows or hides the navigator beside the tab host; shown, it lists the connections as they are
     * now (Disconnect removes a node, then shows the navigator).
     */
    public void setExpanded(boolean expanded) {
        if (sash != null && !sash.isDisposed()) {
            sash.setMaximizedControl(expanded ? null : sash.getChildren()[1]);
        }
        if (expanded && navigator != null) {
            navigator.refreshTree();
        }
    }

    /**
     * True while the navigator shows beside the tab host.
     */
    public boolean isExpanded() {
        return sash == null || sash.isDisposed() || sash.getMaximizedControl() == null;
    }

    /**
     * The navigator panel on the left of the window.
     */
    public DataManager getTreeView() {
        return navigator;
    }

    /**
     * Opens a copy of the tab content in a new tab beside it, built from the content's saved
     * state.
     */
    public void openContent(TabContent content) {
        AbstractQueryBuilder state = content.snapshot();
        TabFolder folder = content.getTabFolder();
        if (state == null || folder == null) {
            showError("Duplicate Tab", "This tab cannot be duplicated.");
            return;
        }
        EditorContainer tabs = folder.getController();
        ContentTabItem item = tabs.addTab(folder);
        TabContext context = new TabContext("appWindow", this, "parent", folder, "tabItem", item);
        TabContent copy = ActionCallback.createContent(TabContent.class, state, context);
        if (copy == null) {
            item.dispose();
            showError("Duplicate Tab", "This tab cannot be duplicated.");
            return;
        }
        ContentTabItem original = content.getTabItem();
        if (original != null) {
            item.setStyledText(original.getStyledText());
        }
        item.setControl(copy);
        tabs.selectTab(item);
        // selectTab fires no selection event, so the copy's work deferred to its activation runs here.
        item.runDeferred();
    }

    /**
     * The active tab folder of the main window's tabs.
     */
    public TabFolder getTabFolder() {
        return getDocumentTabs().getActiveFolder();
    }

    /**
     * The first open tab, in any window, that the test accepts; null when none does.
     */
    public ContentTabItem findTab(Function<ContentTabItem, Boolean> test) {
        for (Object tab : EditorContainer.allOpenTabs()) {
            ContentTabItem item = (ContentTabItem) tab;
            if (!item.isDisposed() && Boolean.TRUE.equals(test.apply(item))) {
                return item;
            }
        }
        return null;
    }

    /**
     * Closes the tabs bound to the connection, asking the user where a tab has unsaved work.
     *
     * @return false when a tab refused to close
     */
    public boolean closeConnectionTabs(Connection2 connection) {
        for (Object tab : EditorContainer.allOpenTabs()) {
            ContentTabItem item = (ContentTabItem) tab;
            if (item.isDisposed() || !(item.getContent() instanceof ConnectionTabContent)
                    || ((ConnectionTabContent) item.getContent()).getConnection() != connection) {
                continue;
            }
            if (!item.close(false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Where connect and refresh runs report their progress: the navigator's status line.
     */
    public StatusLogger getConnectionsProvider() {
        return navigator;
    }

    /**
     * The navigator, whose tree shows the collections.
     */
    public DataManager getExplorer() {
        return navigator;
    }

    /**
     * Gives an undocked window the main window's menu bar, so all its actions are at hand.
     */
    public void applyFullViewFlags(Shell window) {
        createMenu(window);
    }

    /**
     * After a task tab opened in the window, the menus follow the now active tab.
     */
    public void applyBasicViewFlags(Shell window) {
        if (window == shell) {
            updateMenuBar();
        }
    }

    /*
     * The menu items of a shell's menu bar follow the kind of its active tab: each tab kind, when
     * shown, sets the items that apply to it.
     */

    private void updateMenuState(Shell window, OptionsBuilder state) {
        MainMenuBuilder menu = menus.get(window == null ? shell : window);
        if (menu != null) {
            menu.updateMenuState(state);
        }
    }

    /** For a tab without actions of its own: every tab-bound item is off. */
    public void applyDefaultFlags(Shell window) {
        updateMenuState(window, new OptionsBuilder());
    }

    /** After a compare session opened its results tabs: as for a tab without actions of its own. */
    public void applyListView(Shell window) {
        applyDefaultFlags(window);
    }

    /** A new context for a Data Compare &amp; Sync session: it opens the session's results tabs. */
    public app.compare.ui.TaskContext createCallback() {
        return new ComparisonTaskContext(this);
    }

    /** The context that comparison results tabs restored with the session run their comparisons with. */
    public app.compare.ui.TaskContext getTaskContext() {
        if (compareContext == null) {
            compareContext = createCallback();
        }
        return compareContext;
    }

    /**
     * For read-only results: the collection can be opened in the other editors and the results'
     * view items apply, but nothing is edited.
     */
    public void applyReadOnlyView(Shell window) {
        updateMenuState(window, new OptionsBuilder().enableOptionD().enableOptionE().enableOptionF().enableOptionG()
                .enableOptionL());
    }

    /** For a view of a collection without document list: only the open items apply. */
    public void applyFilteredView(Shell window) {
        updateMenuState(window, new OptionsBuilder().enableOptionD().enableOptionE().enableOptionF().enableOptionG());
    }

    /** For a list of server documents: only the view items (copy, expand ...) apply. */
    public void applyFilteredListView(Shell window) {
        updateMenuState(window, new OptionsBuilder().enableOptionL());
    }

    /**
     * For the main window's task and script tabs: the editor and script items when a script
     * editor shows, the task items when the tab holds a task.
     */
    public void applyViewState(boolean scriptEditor, boolean taskEditor) {
        OptionsBuilder state = new OptionsBuilder();
        if (scriptEditor) {
            state.enableOptionJ().enableOptionO();
        }
        if (taskEditor) {
            state.enableOptionP();
        }
        updateMenuState(shell, state);
    }

    /** Turns the Export item of the shell's menu bar on or off. */
    public void setExportEnabled(Shell window, boolean enabled) {
        MainMenuBuilder menu = menus.get(window == null ? shell : window);
        if (menu != null) {
            UiThread.setEnabled(menu.exportItem, enabled);
        }
    }

    /** Sets the main window's Export item after an export: on while the active tab shows documents. */
    public void refreshExportActions() {
        setExportEnabled(shell, findActiveView(getDocumentTabs()) != null);
    }

    /**
     * Shows the navigator beside the tabs (or hides it) and lays the window out again, as after
     * the welcome tab is closed.
     */
    public void updateLayout(boolean showNavigator) {
        setExpanded(showNavigator);
        if (!shell.isDisposed()) {
            shell.layout(true, true);
        }
    }

    /** Opens an IntelliShell tab on the connection, and database if any, of the navigator's selection. */
    public void openIntelliShell(String from) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        Connection2 connection = selected == null ? null : selected.getConnection();
        if (connection == null) {
            showError("IntelliShell", "Select a connection, database or collection to open a shell on it.");
            return;
        }
        String database = databaseOf(selected);
        TelemetryLogger.INSTANCE.logOpenedIntelliShell(from);
        openTab("IntelliShell: " + connection.getDisplayName(), tab -> {
            IntelliShellTab shellTab = new IntelliShellTab(tab.getFolder(), connection, connection.getDisplayName(),
                    () -> database, false);
            shellTab.activate();
            // the shell opens with an empty script to type in
            shellTab.getController().openScript("", false);
            return shellTab;
        });
    }

    /**
     * Opens an IntelliShell on the connection: inside the container when one is given (onCreated
     * gets the shell), else as a tab of the main window (onOpened gets it). A failure goes to
     * onError.
     *
     * @param database the database the shell starts in, or null
     * @param title    the title of a new tab; null names it after the shell
     */
    public void openShellTab(org.eclipse.swt.widgets.Composite root, Connection2 connection, String name,
            String database, String title, String collection, String script, Consumer<IntelliShellTab> onOpened,
            Consumer<Exception> onError, org.eclipse.swt.widgets.Composite container,
            Consumer<IntelliShellTab> onCreated, String tabId) {
        try {
            if (container != null) {
                IntelliShellTab shellTab = new IntelliShellTab(container, connection, name, () -> database, true);
                shellTab.setData("tabId", tabId);
                onCreated.accept(shellTab);
                return;
            }
            openTab(title != null ? title : "IntelliShell: " + name, tab -> {
                IntelliShellTab shellTab = new IntelliShellTab(tab.getFolder(), connection, name, () -> database, false);
                shellTab.activate();
                onOpened.accept(shellTab);
                return shellTab;
            });
        } catch (RuntimeException e) {
            Logger.error(e, "Cannot open the IntelliShell");
            onError.accept(e);
        }
    }

    /**
     * Opens the script of the task unit in the shell tab; each edit goes into the unit, and
     * onChange is told.
     */
    public void loadFileIntoShell(IntelliShellTab shellTab, t3.eldanex.gui.model.JobUnit unit, Runnable onChange) {
        shellTab.loadScript(unit.getScript() == null ? "" : unit.getScript(), text -> {
            unit.setScript(text);
            onChange.run();
        });
    }

    /**
     * Same as {@link #loadFileIntoShell}, for a shell opened as a tab of the given view.
     */
    public void loadFileIntoTab(TabHost view, IntelliShellTab shellTab, t3.eldanex.gui.model.JobUnit unit,
            Runnable onChange) {
        loadFileIntoShell(shellTab, unit, onChange);
    }

    /**
     * Collection > Add / Edit Validator: reads the validation of the selected collection from the
     * server, lets the user edit the validator, level and action, and writes them back.
     */
    public void openValidatorEditor() {
        CollectionTreeNode collection = firstSelected(CollectionTreeNode.class);
        if (collection == null) {
            showError("Validator", "Select a collection to edit its validator.");
            return;
        }
        indexer.showValidationRules(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                settings -> {
                    editValidator(collection, (ValidationSettings) settings);
                    return null;
                });
    }

    private void editValidator(CollectionTreeNode collection, ValidationSettings settings) {
        if (StringUtils.isNotEmpty(settings.errorMessage)) {
            showError("Validator", settings.errorMessage);
            return;
        }
        String[] values = {settings.validator == null ? "{}" : settings.validator.toJson(),
                StringUtils.defaultIfEmpty(settings.validationLevel, "strict"),
                StringUtils.defaultIfEmpty(settings.validationAction, "error")};
        int button = MessageDialogs.openCustom(shell, "Validator of " + collection.getName(), parent -> {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(2, false));
            area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            Text validator = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
            GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
            textData.widthHint = 480;
            textData.heightHint = 240;
            validator.setLayoutData(textData);
            validator.setText(values[0]);
            validator.addModifyListener(e -> values[0] = validator.getText());
            addChoice(area, "Validation level:", new String[] {"off", "strict", "moderate"}, values, 1);
            addChoice(area, "Validation action:", new String[] {"error", "warn"}, values, 2);
            return area;
        }, MessageDialog.NONE, new String[] {"Save", "Cancel"}, 0);
        if (button != 0) {
            return;
        }
        try {
            settings.validator = BsonDocument.parse(StringUtils.defaultIfBlank(values[0], "{}"));
        } catch (RuntimeException e) {
            showError("Validator", "The validator is not a valid document: " + e.getMessage());
            return;
        }
        settings.validationLevel = values[1];
        settings.validationAction = values[2];
        indexer.updateValidation(collection.getConnection(), collection.getDatabaseName(), collection.getName(),
                settings, error -> {
                    if (error instanceof Throwable) {
                        showError("Validator", ((Throwable) error).getMessage());
                    }
                    refreshTreeItem(collection);
                });
    }

    private static void addChoice(Composite parent, String label, String[] items, String[] values, int index) {
        new Label(parent, SWT.NONE).setText(label);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setItems(items);
        combo.select(Math.max(Arrays.asList(items).indexOf(values[index]), 0));
        values[index] = combo.getText();
        combo.addModifyListener(e -> values[index] = combo.getText());
    }

    /**
     * Reads the files into the editor, one after the other (the editor ends up showing the last),
     * and brings its window to the front.
     */
    public void openFiles(Editor editor, List files) {
        for (Object file : files) {
            editor.openFile(((File) file).getPath());
        }
        bringToFront(editor.getShell());
    }

    /**
     * Opens the Value Search in the folder: over the database selected in the navigator, or over
     * the selected collection.
     */
    public void openValueSearch(TabFolder folder) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String database = databaseOf(selected);
        if (database == null) {
            showError("Value Search", "Select a database or collection to search its values.");
            return;
        }
        SearchTabOpener.openSearchTabIfValid(folder != null ? folder : getTabFolder(), selected.getConnection(),
                database, collectionOf(selected));
    }

    /**
     * Opens the export editor on the collection or view selected in the navigator: each format,
     * run in the background, or saved as an export task.
     */
    public void openExport() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null) {
            showError("Export", "Select a collection or view to export its documents.");
            return;
        }
        new t3.utils.export.dialog.ExportUnitDialog(shell,
                new CollectionSource(selected.getConnection().getId(), databaseOf(selected), collection)).open();
    }

    /**
     * Collection > Export...: the results shown in the active map-reduce or SQL tab, else the
     * navigator's selection.
     */
    public void exportActiveResults() {
        Object tab = lookup(getDocumentTabs(), Object.class);
        if (tab instanceof t3.eldanex.gui.export.Exportable) {
            ((t3.eldanex.gui.export.Exportable) tab).exportResults();
        } else if (tab instanceof app.utils.docsview.ExportableResults) {
            ((app.utils.docsview.ExportableResults) tab).exportResults();
        } else {
            openExport();
        }
    }

    /** View > View Definition: shows the view's create command (source collection, pipeline, options). */
    public void openItem(app.utils.indextree.ViewDefinition definition) {
        MessageDialogs.showInfo(shell, "View Definition", definition.toCommand()
                .toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build()));
    }

    /** Opens the stored functions (system.js) of the database selected in the navigator in a new tab. */
    public void openStoredFunctionsForSelection() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String database = selected == null ? null : databaseOf(selected);
        if (database == null) {
            showError("Stored Functions", "Select a database to show its stored functions.");
            return;
        }
        t3.eldanex.gui.functions.JsFunctionTabFactory state = new t3.eldanex.gui.functions.JsFunctionTabFactory();
        state.put("database", database);
        openTab("Functions: " + database, tab -> state.createTab(
                new TabContext("parent", tab.getFolder(), "connection", selected.getConnection())));
    }

    /** Shows the connection (name and server), database and collection of an export's source. */
    public void showCollectionInfo(java.util.UUID connectionId, String database, String collection) {
        app.utils.connman.Connection3 connection = connectionId == null ? null
                : app.utils.connman.ConnectionManager2.getInstance().getConnection(connectionId);
        MessageDialogs.showInformation(shell, "Export source",
                "Connection: " + (connection == null ? "Not Connected" : connection.getName() + " (" + connection.getConnectionString() + ")")
                        + "\nDatabase: " + database + "\nCollection: " + collection);
    }

    /** Opens the statistics of the collection selected in the navigator in a new tab. */
    public void openCollectionStats() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null && selected != null && selected.getConnection() != null) {
            // A database (or a connection) selected: the statistics of all its collections.
            AllCollectionStatsTabFactory all = new AllCollectionStatsTabFactory();
            all.put("connectionId", selected.getConnection().getId().toString());
            String database = databaseOf(selected);
            if (database != null) {
                all.put("database", database);
            }
            openTab("Collection Statistics" + (database == null ? "" : ": " + database), tab -> all.createView(
                    new TabContext("appWindow", this, "parent", tab.getFolder(), "tabItem", tab)));
            return;
        }
        if (collection == null) {
            showError("Collection Statistics", "Select a collection to show its statistics.");
            return;
        }
        CollectionStatsTabFactory state = new CollectionStatsTabFactory();
        state.put("connectionId", selected.getConnection().getId().toString());
        state.put("database", databaseOf(selected));
        state.put("collection", collection);
        openTab("Statistics: " + collection, tab -> state.createView(
                new TabContext("appWindow", this, "parent", tab.getFolder(), "tabItem", tab)));
    }

    /**
     * Opens an IntelliShell on the connection and database of the tab's content, as a tab of the
     * main window's tabs, and hands that tab to {@code onResolved}; a tab without connection, or a
     * failure to open the shell, goes to {@code onError}.
     */
    public void resolveView(ContentTabItem source, Consumer<ContentTabItem> onResolved, Consumer<Throwable> onError,
            String from) {
        try {
            Object content = source == null || source.isDisposed() ? null : source.getContent();
            Connection2 connection = content instanceof ConnectionTabContent
                    ? ((ConnectionTabContent) content).getConnection() : null;
            if (connection == null) {
                throw new IllegalStateException("The tab is not connected to a server.");
            }
            String database = ((ConnectionTabContent) content).getDatabaseName();
            TelemetryLogger.INSTANCE.logOpenedIntelliShell(from);
            EditorContainer tabs = getDocumentTabs();
            ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
            tab.setText("IntelliShell: " + connection.getDisplayName());
            IntelliShellTab shellTab = new IntelliShellTab(tab.getFolder(), connection, connection.getDisplayName(),
                    () -> database, false);
            tab.setControl(shellTab);
            tabs.selectTab(tab);
            shellTab.activate();
            onResolved.accept(tab);
        } catch (RuntimeException e) {
            Logger.warn(e, "Could not open IntelliShell");
            onError.accept(e);
        }
    }

    /**
     * Puts the mongo shell code of the query into the IntelliShell of the tab and selects the tab.
     */
    public void loadScriptIntoTab(EditorContainer container, ContentTabItem shellItem, PageRequest query) {
        if (!(shellItem.getContent() instanceof IntelliShellTab)) {
            return;
        }
        String code = new MongoShellGenerator().generate(query);
        ((IntelliShellTab) shellItem.getContent()).loadScript(code, text -> {
        });
        container.selectTab(shellItem);
    }

    /**
     * Opens a find query in a collection tab of its collection and runs it there.
     */
    public void beginImport(PageRequest query) {
        if (!(query instanceof FindQuery)) {
            showError("Open in Collection Tab", "Only find queries can be opened in a collection tab.");
            return;
        }
        openTab(query.getCollectionName(), tab -> {
            CollectionTab collectionTab = CollectionTab.create(tab.getFolder(), this, query.getConnection(), tab,
                    query.getDatabaseName(), query.getCollectionName());
            collectionTab.select((FindQuery) query, 0);
            return collectionTab;
        });
    }

    /**
     * Runs an IntelliShell script task's job: runs the script of each unit on its connection and
     * database and writes its output to the unit's target file, as an operation of the operations
     * view (failures are reported there, not in a dialog).
     */
    public void runIntelliShellScript(ScriptJob job, boolean appendResults) {
        // Off the UI thread, so the Tasks list's Abort can stop it.
        Thread run = new Thread(() -> getMongoDbApp().getImporter().save(job, false), "IntelliShell script task");
        run.setDaemon(true);
        run.start();
    }

    /**
     * Runs an import job in the background: each JSON, CSV or collection unit by inserting its
     * source's documents into its target; each mongodump import unit with mongorestore (the
     * MongoDB tools setting "tool.mongorestore", else on the PATH), its arguments and the
     * connection of its target; the tool's output goes to the log and a failure is shown. The
     * results of a run aren't kept, so appendResults changes nothing.
     */
    public void runWorkbookExport(t3.utils.export.TransferJob job, boolean appendResults) {
        for (Object o : job.getUnits()) {
            if (o instanceof t3.utils.export.unit.DocumentImportUnit) {
                t3.utils.export.unit.DocumentImportUnit unit = (t3.utils.export.unit.DocumentImportUnit) o;
                runTask(() -> {
                    try {
                        long count = unit.run(id -> getMongoDbApp().findConnection(id, true));
                        Logger.info(count + " documents imported from " + unit.getSourcePath());
                    } catch (Exception e) {
                        Logger.error(e, "Import from " + unit.getSourcePath() + " failed");
                        runOnUi(() -> MessageDialogs.showError(shell, "Import", e));
                    }
                }, "Import " + unit.getSourcePath(), "task");
                continue;
            }
            if (!(o instanceof t3.utils.export.unit.BsonImportUnit)) {
                Logger.warn("No runner for import unit " + o);
                continue;
            }
            t3.utils.export.unit.BsonImportUnit unit = (t3.utils.export.unit.BsonImportUnit) o;
            app.utils.connman.Connection3 target = unit.getTarget() == null ? null
                    : app.utils.connman.ConnectionManager2.getInstance().findById(unit.getTarget().getConnectionId());
            if (target == null) {
                showError("Import", "The connection to import into is no longer saved.");
                continue;
            }
            String tool;
            try {
                tool = t3.utils.executable.ToolFactory.find("mongorestore").resolvePath();
            } catch (t3.utils.executable.ToolException e) {
                showError("Import", "mongorestore can't be found: " + e.getMessage());
                continue;
            }
            java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of(tool, "--uri", target.getConnectionString()));
            String password = !target.getUsername().isEmpty() && target.getPassword().hasValue()
                    ? target.getPassword().withChars(String::new) : null;
            for (app.utils.ServiceType argument : unit.getArguments().getArguments()) {
                command.add(argument.getFlag());
                if (argument.getValue() != null && !argument.getValue().isEmpty()) {
                    command.add(argument.getValue());
                }
            }
            runTask(() -> {
                java.nio.file.Path config = null;
                try {
                    if (password != null) {
                        // the password goes to the tool in a config file only the user can read
                        config = java.nio.file.Files.createTempFile("mongorestore", ".yaml");
                        java.nio.file.Files.write(config, ("password: '" + password.replace("'", "''") + "'\n")
                                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                        command.add("--config=" + config);
                    }
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    try (java.io.BufferedReader out = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream(),
                            java.nio.charset.StandardCharsets.UTF_8))) {
                        out.lines().forEach(line -> Logger.info("mongorestore: " + line));
                    }
                    int exit = process.waitFor();
                    if (exit != 0) {
                        runOnUi(() -> showError("Import", "mongorestore ended with code " + exit + "; its output is in the log."));
                    }
                } catch (Exception e) {
                    Logger.error(e, "mongorestore failed");
                    runOnUi(() -> MessageDialogs.showError(shell, "Import", e));
                } finally {
                    if (config != null) {
                        try {
                            java.nio.file.Files.deleteIfExists(config);
                        } catch (java.io.IOException e) {
                            Logger.warn(e, "Could not delete the mongorestore config file");
                        }
                    }
                }
            }, "Import " + unit.getArguments(), "task");
        }
    }

    /** Runs a MongoDB to SQL migration job; a scheduled run asks the user nothing. */
    public void runExport(MigrationToSqlJob job, boolean scheduled) {
        getMongoDbApp().getSqlExporter().migrateToSql(job, !scheduled);
    }

    /**
     * Runs the units of a data masking job; with {@code appendResults} their progress joins that
     * of the runs before. The masking options travel with the job's units.
     */
    public void runDataMasking(DataMaskingJob job, Object options, boolean appendResults) {
        getMongoDbApp().getDialogs().runMasking(job, job.getUnits(), appendResults);
    }

    /**
     * Opens the Query Profiler in a new tab for the database of the navigator's selection.
     */
    public void openQueryProfiler() {
        Object selected = navigator == null ? null : navigator.getSelection().getFirstElement();
        String database = databaseOf(selected);
        if (database == null) {
            showError("Query Profiler", "Select a database, collection or view to profile its queries.");
            return;
        }
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText("Query Profiler");
        tab.setControl(QueryProfilerTab.open(tab.getFolder(), ((SelectableItem) selected).getConnection(), database, tab));
        tabs.selectTab(tab);
    }

    /** Opens a SQL query tab on the database, and collection if any, of the navigator's selection. */
    public void openSqlQuery(String from) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String database = databaseOf(selected);
        if (database == null) {
            showError("SQL Query", "Select a database, collection or view to query it with SQL.");
            return;
        }
        TelemetryLogger.INSTANCE.logOpenedSqlTab(from);
        openTab("SQL", tab -> SqlTab.create(tab.getFolder(), SWT.NONE, selected.getConnection(), database,
                collectionOf(selected), this, tab));
    }

    /** Opens the Aggregation Editor on the collection or view selected in the navigator. */
    public void openAggregationEditor(String from) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null) {
            showError("Aggregation Editor", "Select a collection or view to aggregate its documents.");
            return;
        }
        TelemetryLogger.INSTANCE.logOpenedAggregationScreen(from);
        openTab("Aggregation: " + collection, tab -> {
            AggregationEditorPanel editor = new AggregationEditorPanel(tab, tab.getFolder(), SWT.NONE, true,
                    selected.getConnection(), databaseOf(selected), collection, false);
            editor.initialize();
            return editor;
        });
    }

    /**
     * Opens the saved-query manager; a saved query opened from it goes to {@link #openBookmark}.
     */
    public void showQueryManager() {
        new t3.eldanex.gui.dialogs.QueryManagerDialog(shell).open();
    }

    /**
     * Opens a saved entry on the target picked for it: a find query in a collection tab, an
     * aggregation in the Aggregation Editor, a script in IntelliShell, a SQL query in a SQL tab.
     *
     * @param database   the target database, or null (scripts)
     * @param collection the target collection, or null (scripts, SQL queries)
     */
    public void openBookmark(t3.eldanex.gui.bookmarks.Bookmark bookmark, Connection2 connection, String database,
            String collection) {
        switch (bookmark.getResourceType()) {
        case QUERY:
            openTab(collection, tab -> {
                CollectionTab collectionTab = CollectionTab.create(tab.getFolder(), this, connection, tab, database,
                        collection);
                collectionTab.load((t3.utils.collectionview.QueryBookmark) bookmark);
                return collectionTab;
            });
            break;
        case AGGREGATION:
            openTab("Aggregation: " + collection, tab -> {
                AggregationEditorPanel editor = new AggregationEditorPanel(tab, tab.getFolder(), SWT.NONE, true,
                        connection, database, collection, false);
                List<Document> pipeline = Document.parse("{\"p\": " + bookmark + "}").getList("p", Document.class);
                editor.loadQuery(bookmark.getName(),
                        t3.utils.mongoquery.AggregateQuery.of(database, collection, pipeline, null));
                editor.initialize();
                return editor;
            });
            break;
        case SCRIPT:
            openTab("IntelliShell: " + connection.getDisplayName(), tab -> {
                IntelliShellTab shellTab = new IntelliShellTab(tab.getFolder(), connection,
                        connection.getDisplayName(), () -> database, false);
                shellTab.activate();
                shellTab.loadScript(bookmark.toString(), text -> { });
                return shellTab;
            });
            break;
        case SQL_QUERY:
            openTab("SQL", tab -> {
                SqlTab sqlTab = SqlTab.create(tab.getFolder(), SWT.NONE, connection, database, collection, this, tab);
                sqlTab.loadItem(bookmark, true);
                return sqlTab;
            });
            break;
        default:
            Logger.warn("Cannot open a saved {}", bookmark.getResourceType());
        }
    }

    /** Opens a collection tab on the collection or view selected in the navigator. */
    public void openCollection(String from) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null) {
            showError("Collection Tab", "Select a collection or view to open it.");
            return;
        }
        TelemetryLogger.INSTANCE.logOpenedCollectionView(from);
        openTab(collection, tab -> CollectionTab.create(tab.getFolder(), this, selected.getConnection(),
                tab, databaseOf(selected), collection));
    }

    /** Opens the Map-Reduce editor on the collection or view selected in the navigator. */
    public void openMapReduce() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null) {
            showError("Map-Reduce", "Select a collection or view to run a map-reduce job on it.");
            return;
        }
        TelemetryLogger.INSTANCE.logOpenedMapReduceScreen();
        openTab("Map-Reduce: " + collection, tab -> MapReduceTab.create(tab.getFolder(), this, selected.getConnection(),
                databaseOf(selected), collection, null, null, null, tab));
    }

    /** Opens the Collection History of the collection selected in the navigator. */
    public void openCollectionHistory() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        if (collection == null) {
            showError("Collection History", "Select a collection to open its history.");
            return;
        }
        TelemetryLogger.INSTANCE.logCollectionHistoryTreeItemClick();
        openTab("History: " + collection, tab -> {
            try {
                return app.history.ui.CollectionHistoryTab.create(tab.getFolder(), tab, getMongoDbApp(),
                        selected.getConnection(), databaseOf(selected), collection);
            } catch (app.secure.store.StoreException | java.util.concurrent.TimeoutException e) {
                throw new IllegalStateException("Cannot open the collection history of " + collection, e);
            }
        });
    }

    /**
     * Opens the Tasks tab, or selects it when one is open already.
     *
     * @return The Tasks tab, {@code null} when it could not be opened
     */
    public TasksTabPanel openTasks() {
        ContentTabItem open = findTab(tab -> tab.getContent() instanceof TasksTabPanel);
        if (open != null) {
            open.getFolder().getController().selectTab(open);
            return (TasksTabPanel) open.getContent();
        }
        openTab("Tasks", tab -> TasksTabPanel.create(tab.getFolder()));
        open = findTab(tab -> tab.getContent() instanceof TasksTabPanel);
        return open == null ? null : (TasksTabPanel) open.getContent();
    }

    /** Starts a new task: the task kind chooser of the Tasks tab's New task. */
    public void cleanupShell() {
        new app.tasks.NewTaskDialog(shell).open();
    }

    /**
     * Opens a new task of the given kind in its editor tab, set up from the navigator's selection:
     * the selected connection is the source of a MongoDB &rarr; SQL migration, the target of a
     * SQL &rarr; MongoDB migration and of the BSON imports, both for a data masking, whose first
     * units are the selected collections; the selected collection is the target of a BSON archive
     * import; an export writes the selected collections as JSON into the home folder. The other
     * kinds open empty. Data Compare &amp; Sync opens as {@link #openCompare()}
     * does; an IntelliShell script opens the script task editor on a new job.
     */
    public void openTask(ScheduledTask type) {
        if (!type.canBeUsedWithCurrentLicense(false)) {
            return;
        }
        if (type == ScheduledTask.DCS) {
            openCompare();
            return;
        }
        if (type == ScheduledTask.INTELLISHELL_SCRIPT) {
            openTab(type.getDescription(),
                    tab -> t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab.create(tab.getFolder(), tab));
            return;
        }
        TaskHandle task = newTask(type);
        if (task == null) {
            Logger.warn("No editor for a new task of kind {}", type);
            return;
        }
        task.showIn(getDocumentTabs());
    }

    /** A new, unsaved task of the kind on the navigator's selection; null for kinds that are no task. */
    private TaskHandle newTask(ScheduledTask type) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        Connection2 connection = selected == null ? null : selected.getConnection();
        UUID connectionId = connection == null ? null : connection.getId();
        String name = type.getDescription();
        switch (type) {
            case DATA_MASKING: {
                DataMaskingJob job = new DataMaskingJob();
                job.setSourceConnectionId(connectionId);
                job.setTargetConnectionId(connectionId);
                for (SelectableItem item : selected(SelectableItem.class)) {
                    if (collectionOf(item) != null) {
                        job.addUnit(databaseOf(item), collectionOf(item));
                    }
                }
                return new DataMaskingTask(name, job);
            }
            case MIGRATION_TO_SQL: {
                MigrationToSqlJob job = new MigrationToSqlJob();
                if (connection != null) {
                    job.setSourceConnectionId(connectionId);
                    job.setSourceConnection(connection.getConnectionInfo());
                }
                for (SelectableItem item : selected(SelectableItem.class)) {
                    if (collectionOf(item) != null) {
                        job.addExportUnit(app.utils.sqlexport.ExportUnit.create(job, databaseOf(item), collectionOf(item)));
                    }
                }
                return MigrationToSqlTask.create(name, job);
            }
            case MIGRATION_FROM_SQL:
                return new MigrationFromSqlTask(name, new SqlImportJob(UUID.randomUUID(), null, connectionId),
                        new ArrayList<>());
            case RESCHEMA: {
                // A unit for each collection selected in the navigator; its editor scans it.
                List<Map<String, Object>> units = new ArrayList<>();
                for (SelectableItem item : selected(SelectableItem.class)) {
                    if (collectionOf(item) != null) {
                        units.add(new t3.eldanex.gui.schema.SchemaUnit(new t3.eldanex.gui.schema.SourceRef(
                                item.getConnection().getId(), databaseOf(item), collectionOf(item))).toMap());
                    }
                }
                return new ReschemaTask(name, Map.of("id", UUID.randomUUID(), "units", units));
            }
            case JSON_IMPORT:
                return new JsonImportTask(name, documentImport(t3.utils.export.unit.DocumentImportUnit.Kind.JSON, selected));
            case CSV_IMPORT:
                return new CsvImportTask(name, documentImport(t3.utils.export.unit.DocumentImportUnit.Kind.CSV, selected));
            case SQL_IMPORT:
                return new SqlImportTask(name, new TransferJob(new ArrayList<>()));
            case COLLECTION_IMPORT:
                return new app.task.MongoCollectionImportTask(name,
                        documentImport(t3.utils.export.unit.DocumentImportUnit.Kind.COLLECTION, selected));
            case BSON_ARCHIVE_IMPORT:
                return new BsonArchiveImportTask(name, connection, databaseOf(selected), collectionOf(selected));
            case BSON_FOLDER_IMPORT:
                return new BsonFolderImportTask(name, connectionId);
            case EXPORT: {
                // The selected collections as JSON, into the user's home folder.
                String folder = new t3.utils.export.ExportRunSettings().folder;
                java.util.List<t3.utils.export.format.ExportUnit> units = new ArrayList<>();
                for (SelectableItem item : selected(SelectableItem.class)) {
                    if (collectionOf(item) != null) {
                        t3.utils.export.format.ExportUnit unit = t3.utils.export.format.ExportUnitFactory.createUnit(
                                new CollectionSource(item.getConnection().getId(), databaseOf(item), collectionOf(item)),
                                t3.utils.export.config.model.enums.ExportFormat.JSON);
                        unit.setTarget(new t3.utils.export.selection.ExportSource(t3.utils.export.ContainerKey.keyOf(folder)));
                        units.add(unit);
                    }
                }
                return new app.task.ExportTask(name, new t3.utils.export.ExportJob(units), folder);
            }
            default:
                return null;
        }
    }

    /**
     * An import job of one unit of the kind into the selected collection (the selected connection
     * and database with no collection chosen yet otherwise); no unit without a selected connection.
     */
    private static TransferJob documentImport(t3.utils.export.unit.DocumentImportUnit.Kind kind, SelectableItem selected) {
        if (selected == null || selected.getConnection() == null) {
            return new TransferJob(new ArrayList<>());
        }
        t3.utils.export.unit.DocumentImportUnit unit = new t3.utils.export.unit.DocumentImportUnit(kind);
        unit.setTarget(new t3.utils.export.unit.DestinationConfiguration(selected.getConnection().getId(),
                databaseOf(selected), collectionOf(selected), null));
        return new TransferJob(new ArrayList<>(java.util.List.of(unit)));
    }

    /**
     * Starts a task of the given kind from the source selected in the navigator (toolbar and
     * context menu items of the migrations and Reschema).
     */
    public void runOperationFromSource(ScheduledTask type) {
        openTask(type);
    }

    /** The kinds of import that File &gt; Import offers, in the order shown. */
    private static final ScheduledTask[] IMPORT_KINDS = {ScheduledTask.JSON_IMPORT, ScheduledTask.CSV_IMPORT,
            ScheduledTask.BSON_ARCHIVE_IMPORT, ScheduledTask.BSON_FOLDER_IMPORT, ScheduledTask.SQL_IMPORT,
            ScheduledTask.COLLECTION_IMPORT};

    /** The global toolbar's Import: as {@link #openImport(TabFolder)} in the active tab folder. */
    public void openImport() {
        openImport(getTabFolder());
    }

    /**
     * Asks which kind of import to run and opens a new import task of that kind, into the
     * navigator's selection, in the tabs of the given folder.
     */
    public void openImport(TabFolder folder) {
        ScheduledTask[] chosen = {IMPORT_KINDS[0]};
        int button = MessageDialogs.openCustom(shell, "Import", parent -> {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(1, false));
            new Label(area, SWT.NONE).setText("Choose the format of the data to import:");
            for (ScheduledTask kind : IMPORT_KINDS) {
                org.eclipse.swt.widgets.Button radio = new org.eclipse.swt.widgets.Button(area, SWT.RADIO);
                radio.setText(kind.getDescription());
                radio.setSelection(kind == chosen[0]);
                radio.addListener(SWT.Selection, e -> chosen[0] = kind);
            }
            return area;
        }, MessageDialog.NONE, new String[] {"Configure", "Cancel"}, 0);
        if (button != 0) {
            return;
        }
        if (folder != null && !folder.isDisposed()) {
            onActivate(folder.getController());
        }
        openTask(chosen[0]);
    }

    /**
     * The global toolbar's Compare: a new Data Compare &amp; Sync session, with the collection
     * selected in the navigator as the source when there is one.
     */
    public void openCompare() {
        openSelectedItem();
    }

    /**
     * Collection &gt; Compare To...: a new Data Compare &amp; Sync session in its editor, comparing
     * the collection selected in the navigator (as source, and at first as target too) on _id.
     */
    public void openSelectedItem() {
        if (!ScheduledTask.DCS.canBeUsedWithCurrentLicense(false)) {
            return;
        }
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        List<app.comparison.ComparisonConfig> comparisons = new ArrayList<>();
        if (collection != null) {
            app.comparison.CollectionConfig source = new app.comparison.CollectionConfig(
                    selected.getConnection().getId(), databaseOf(selected), collection, "{}", "{}");
            comparisons.add(new app.comparison.ComparisonConfig(source, source.copy(), true, null,
                    app.comparison.FieldScope.ALL_FIELDS, null, null));
        }
        TaskEvents.getInstance().openDataCompare(getDocumentTabs(), new app.task.DataCompareTask(
                ScheduledTask.DCS.getDescription(), new app.compare.ui.DataCompareSession(comparisons)));
    }

    /**
     * Opens the Schema Explorer on the collection or view selected in the navigator; without one,
     * it opens empty and asks for its source.
     */
    public void openSchemaExplorer() {
        SelectableItem selected = firstSelected(SelectableItem.class);
        String collection = collectionOf(selected);
        Map<String, Object> values = new HashMap<>();
        values.put("connectionPresent", collection != null);
        values.put("analysisPath", "");
        values.put("database", collection != null ? databaseOf(selected) : "");
        values.put("collectionOrView", collection != null ? collection : "");
        values.put("isView", selected instanceof ViewNode);
        values.put("connectionId", collection != null ? selected.getConnection().getId().toString() : "");
        TelemetryLogger.INSTANCE.logOpenedSchemaExplorer();
        openStateTab("Schema", "app.schema.docgen.AnalysisTab", values);
    }

    /** Opens the users of the database selected in the navigator (of its connection's admin database). */
    public void openUsers() {
        openUserManager(false);
    }

    /** Opens the roles of the database selected in the navigator (of its connection's admin database). */
    public void openRoles() {
        openUserManager(true);
    }

    private void openUserManager(boolean roles) {
        SelectableItem selected = firstSelected(SelectableItem.class);
        Connection2 connection = selected == null ? null : selected.getConnection();
        if (connection == null) {
            showError(roles ? "Roles" : "Users", "Select a connection or database to manage its "
                    + (roles ? "roles." : "users."));
            return;
        }
        String database = StringUtils.defaultIfEmpty(databaseOf(selected), "admin");
        openTab((roles ? "Roles: " : "Users: ") + database,
                tab -> roles ? new t3.eldanex.gui.users.RoleEditor(tab.getFolder(), connection, database)
                        : new t3.eldanex.gui.users.UserTab(tab.getFolder(), connection, database));
    }

    /**
     * Opens a tab built, as a restored tab is, from a saved state of the named state class with the
     * given values. A screen whose class this build does not hold is reported, not opened.
     */
    private void openStateTab(String title, String stateClass, Map<String, Object> values) {
        Map<String, Object> map = new HashMap<>(values);
        map.put("@class", stateClass);
        AbstractQueryBuilder state = AbstractQueryBuilder.fromMap(map);
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem item = tabs.addTab(tabs.getActiveFolder());
        TabContext tabContext = new TabContext("appWindow", this, "parent", item.getFolder(), "tabItem", item);
        TabContent content = state == null ? null : ActionCallback.createContent(TabContent.class, state, tabContext);
        if (content == null) {
            item.dispose();
            showError(title, title + " is not available in this build.");
            return;
        }
        item.setText(title);
        item.setControl(content);
        tabs.selectTab(item);
    }

    /** Adds a tab to the active folder of the document tabs, fills it and selects it. */
    private void openTab(String title, Function<ContentTabItem, org.eclipse.swt.widgets.Control> content) {
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText(title);
        tab.setControl(content.apply(tab));
        tabs.selectTab(tab);
    }

    /** The collection or view a navigator node stands for, or null for other nodes. */
    private static String collectionOf(Object node) {
        if (node instanceof CollectionTreeNode) {
            return ((CollectionTreeNode) node).getName();
        }
        if (node instanceof ViewNode) {
            return ((ViewNode) node).getName();
        }
        return null;
    }

    /**
     * The database a navigator node belongs to, or null for connection and other nodes.
     */
    private static String databaseOf(Object node) {
        if (node instanceof DatabaseNode) {
            return ((DatabaseNode) node).getName();
        }
        if (node instanceof CollectionTreeNode) {
            return ((CollectionTreeNode) node).getDatabaseName();
        }
        if (node instanceof ViewNode) {
            return ((ViewNode) node).getDatabaseName();
        }
        return null;
    }

    public void showError(Throwable error) {
        showError("Error", ThrowableMessages.getMessage(error));
    }

    public void showCollectionFailure(Throwable error) {
        showError("Collection", ThrowableMessages.getMessage(error));
    }

    public void showDatabaseFailure(Throwable error) {
        showError("Database", ThrowableMessages.getMessage(error));
    }

    public void showAddDatabaseFailure(Throwable error) {
        showError("Add Database", ThrowableMessages.getMessage(error));
    }

    public void showDropDatabaseFailure(Throwable error) {
        showError("Drop Database", ThrowableMessages.getMessage(error));
    }

    private ServerNode findServerNode(Connection2 connection) {
        return navigator != null ? navigator.findServerNode(connection) : null;
    }

    private DatabaseNode findDatabaseNode(Connection2 connection, String databaseName) {
        ServerNode server = findServerNode(connection);
        return server != null ? server.findDatabaseNode(databaseName) : null;
    }

    private void refreshTreeItem(Object item) {
        if (navigator != null) {
            navigator.refreshItem(item);
        }
    }

    private void expand(Object item) {
        if (navigator != null && !navigator.getTree().isDisposed()) {
            navigator.getTreeViewer().setExpandedState(item, true);
        }
    }

    private void select(Object item) {
        if (item != null && navigator != null && !navigator.getTree().isDisposed()) {
            navigator.getTreeViewer().setSelection(new StructuredSelection(item), true);
        }
    }

    // ---- actions of the menu bar on the navigator's selection

    private <T> List<T> selected(Class<T> type) {
        if (navigator == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(navigator.getSelectedItems()).filter(type::isInstance).map(type::cast)
                .collect(Collectors.toList());
    }

    private <T> T firstSelected(Class<T> type) {
        List<T> items = selected(type);
        return items.isEmpty() ? null : items.get(0);
    }

    /** The connection node of the selected node, or of its nearest parent that is one. */
    private ServerNode selectedServer() {
        for (SelectableItem item = firstSelected(SelectableItem.class); item != null; item = item.getParent()) {
            if (item instanceof ServerNode) {
                return (ServerNode) item;
            }
        }
        return null;
    }

    /** File > Add Database: adds a database to the selected connection. */
    public void addDatabase() {
        ServerNode server = selectedServer();
        if (server != null) {
            indexer.addDatabase(server);
        }
    }

    /** Renames the selected collection, or the selected view. */
    public void renameSelectedCollection() {
        CollectionTreeNode collection = firstSelected(CollectionTreeNode.class);
        ViewNode view = firstSelected(ViewNode.class);
        if (collection != null) {
            indexer.renameCollection(collection);
        } else if (view != null) {
            indexer.renameView(view);
        }
    }

    /**
     * Copies the selected collection, documents and all, to a new collection of the same
     * database whose name the user gives.
     */
    public void duplicateSelectedCollection() {
        CollectionTreeNode collection = firstSelected(CollectionTreeNode.class);
        if (collection == null) {
            return;
        }
        InputDialog dialog = new InputDialog(shell, "Duplicate Collection", "Name of the new collection:",
                collection.getName() + "_copy", text -> text.trim().isEmpty() ? "Enter a name" : null);
        if (dialog.open() != Window.OK) {
            return;
        }
        String target = dialog.getValue().trim();
        Connection2 connection = collection.getConnection();
        String database = collection.getDatabaseName();
        CompletableFuture.runAsync(() -> connection.getDatabase(database).getCollection(collection.getName())
                .aggregate(List.of(new Document("$out", target))).toCollection())
                .whenComplete((ignored, error) -> runOnUi(() -> {
                    if (error != null) {
                        showCollectionFailure(error);
                    }
                    refreshDatabase(connection, database);
                }));
    }

    /** Collection > Clear Collection: removes all documents of the selected collections. */
    public void clearSelectedCollections() {
        List<CollectionTreeNode> collections = selected(CollectionTreeNode.class);
        if (!collections.isEmpty()) {
            indexer.clearCollections(collections);
        }
    }

    /** Collection > Drop Collection, after the user confirms. */
    public void dropSelectedCollections() {
        List<CollectionTreeNode> collections = selected(CollectionTreeNode.class);
        if (!collections.isEmpty()) {
            indexer.confirmDropCollections(collections);
        }
    }

    /** Database > Add GridFS Bucket: adds a bucket to the selected database. */
    public void addGridFsBucket() {
        indexer.addGridFsBucket(firstSelected(DatabaseNode.class));
    }

    /** Database > Drop Database for the selected databases, after the user confirms. */
    public void dropSelectedDatabases() {
        List<DatabaseNode> databases = selected(DatabaseNode.class);
        if (!databases.isEmpty()) {
            indexer.dropDatabases(databases);
        }
    }

    /** Whether a database is selected in the navigator. */
    public boolean isDatabaseSelected() {
        return firstSelected(DatabaseNode.class) != null;
    }

    /**
     * Database &gt; Add Collection: asks the name of a new collection and makes it, with the default
     * options, in the selected database.
     */
    public void createCollection(String from) {
        DatabaseNode database = firstSelected(DatabaseNode.class);
        if (database == null) {
            return;
        }
        InputDialog dialog = new InputDialog(shell, "Add Collection", "Name of the new collection:", "",
                text -> text.trim().isEmpty() ? "Enter a name" : null);
        if (dialog.open() == Window.OK) {
            indexer.createCollection(database, dialog.getValue().trim(), false, 0, 0, null, null,
                    java.util.Optional.empty(), false, 0, null, null, null);
        }
    }

    /** Database &gt; Database Statistics: the server's dbStats of the selected database, in a dialog. */
    public void openDatabaseStats() {
        DatabaseNode database = firstSelected(DatabaseNode.class);
        if (database == null) {
            showError("Database Statistics", "Select a database to show its statistics.");
            return;
        }
        Connection2 connection = database.getConnection();
        CompletableFuture.supplyAsync(() -> connection.getDatabase(database.getName())
                .runCommand(new Document("dbStats", 1)))
                .whenComplete((stats, error) -> runOnUi(() -> {
                    if (error != null) {
                        showDatabaseFailure(error);
                        return;
                    }
                    MessageDialog.openInformation(shell, "Database Statistics: " + database.getName(),
                            stats.toJson(org.bson.json.JsonWriterSettings.builder().indent(true).build()));
                }));
    }

    /** Index > Drop Index for the selected indexes. */
    public void dropSelectedIndex() {
        List<ItemNode> indexes = selected(ItemNode.class);
        if (!indexes.isEmpty()) {
            indexer.dropIndexes(indexes);
        }
    }

    /** Index > Hide Index / UnHide Index for the selected indexes. */
    public void toggleIndexes(boolean hidden) {
        List<ItemNode> indexes = selected(ItemNode.class);
        if (!indexes.isEmpty()) {
            indexer.setIndexesHidden(indexes, hidden);
        }
    }

    /** Index > Edit Index: opens the selected index in the index editor. */
    public void expandSelected() {
        ItemNode index = firstSelected(ItemNode.class);
        if (index != null) {
            openIndexEditor(index.getConnection(), index.getDatabaseName(), index.getCollectionName(), index.getIndexName());
        }
    }

    /** Index > View details: shows the selected index read-only, in the index editor. */
    public void runSelectedItemAction() {
        expandSelected();
    }

    /** Collection > Add Index: opens the index editor for a new index on the selected collection. */
    public void openAddIndexDialog() {
        CollectionTreeNode collection = firstSelected(CollectionTreeNode.class);
        ItemNode index = firstSelected(ItemNode.class);
        if (collection == null && index != null) {
            collection = index.getCollection();
        }
        if (collection != null) {
            openIndexEditor(collection.getConnection(), collection.getDatabaseName(), collection.getName(), null);
        }
    }

    private void openIndexEditor(Connection2 connection, String database, String collection, String indexName) {
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText(indexName == null ? "Add Index" : indexName);
        tab.setControl(IndexManagerTab.create(tab.getFolder(), connection, database, collection, indexName));
        ((IndexManagerTab) tab.getControl()).updateTabTitle();
        tabs.selectTab(tab);
    }

    /** File > Server Status Charts: the server status of the selection's connection, with its charts. */
    public void openServerStatusCharts() {
        ServerNode server = selectedServer();
        if (server == null) {
            showError("Server Status Charts", "Select a connection to see its server status charts.");
            return;
        }
        openServerStatusCharts(server.getConnection());
    }

    private void openServerStatusCharts(Connection2 connection) {
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText("Server Status Charts");
        tab.setControl(ServerStatusChartsTab.create(tab.getFolder(), connection));
        tabs.selectTab(tab);
    }

    /** File > Server Status for the connection of the navigator's selection. */
    public void openServerStatus() {
        ServerNode server = selectedServer();
        if (server == null) {
            showError("Server Status", "Select a connection to see its server status.");
            return;
        }
        openServerStatus(server.getConnection());
    }

    /** File > Server Status, for one of several connections: that connection's server status. */
    public void openServerStatus(ConnectionConfig config) {
        Connection2 connection = openConnectionOf(config);
        if (connection != null) {
            openServerStatus(connection);
        }
    }

    /**
     * File > Server Status Charts, for one of several connections: that connection's server
     * status, with its charts.
     *
     * @return true when the connection is not open, and nothing is shown
     */
    public boolean isInvalid(ConnectionConfig config) {
        Connection2 connection = openConnectionOf(config);
        if (connection == null) {
            return true;
        }
        openServerStatusCharts(connection);
        return false;
    }

    private void openServerStatus(Connection2 connection) {
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText("Server Status");
        tab.setControl(ServerStatusTab.create(tab.getFolder(), this, connection));
        tabs.selectTab(tab);
    }

    /** The open connection of the saved one, or null (after telling the user) when it is not open. */
    private Connection2 openConnectionOf(ConnectionConfig config) {
        Connection2 connection = navigator == null ? null : navigator.getConnection(config.getId());
        if (connection == null) {
            showError("Connection", "The connection " + config.getDisplayName() + " is not open.");
        }
        return connection;
    }

    /** File > Server Build Info for the connection of the navigator's selection. */
    public void openServerBuildInfo() {
        ServerNode server = selectedServer();
        if (server == null) {
            showError("Server Build Info", "Select a connection to see its server's build info.");
            return;
        }
        openServerBuildInfo(server.getConnection());
    }

    /** File > Server Build Info, for one of several connections: that connection's build info. */
    public void openConnection(ConnectionConfig config) {
        Connection2 connection = openConnectionOf(config);
        if (connection != null) {
            openServerBuildInfo(connection);
        }
    }

    private void openServerBuildInfo(Connection2 connection) {
        EditorContainer tabs = getDocumentTabs();
        ContentTabItem tab = tabs.addTab(tabs.getActiveFolder());
        tab.setText("Server Build Info");
        tab.setControl(ServerBuildInfoView.create(tab.getFolder(), this, connection));
        tabs.selectTab(tab);
    }

    /** Opens the preferences over the given shell, at their first page. */
    public void openSettingsDialog(Shell parent) {
        PreferencesDialog.open(parent, null);
    }

    public void openAboutDialog(Shell parent) {
        AboutDialog.show(parent);
    }

    /** Whether every open tab agrees to close. */
    public boolean canClose() {
        return EditorContainer.canCloseAll();
    }

    /** Ends the program once the checks passed: the main shell goes, which ends the event loop. */
    public void requestExit() {
        closing = true;
        shell.dispose();
    }

    /** GridFS > Drop Bucket: drops the selected bucket's files and chunks, after the user confirms. */
    public void dropBuckets() {
        CollectionTreeNode bucket = navigator == null ? null : navigator.getSelectedBucket();
        if (bucket == null) {
            return;
        }
        String name = DataManager.bucketName(bucket);
        if (!MessageDialog.openConfirm(shell, "Drop Bucket", "Drop GridFS bucket " + name
                + " with all its files?\n\nThis operation cannot be undone.")) {
            return;
        }
        Connection2 connection = bucket.getConnection();
        String database = bucket.getDatabaseName();
        CompletableFuture.runAsync(() -> {
            connection.getDatabase(database).getCollection(name + ".files").drop();
            connection.getDatabase(database).getCollection(name + ".chunks").drop();
        }).whenComplete((ignored, error) -> runOnUi(() -> {
            if (error != null) {
                showDatabaseFailure(error);
            }
            refreshDatabase(connection, database);
        }));
    }
}
