package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.connman.Connection2;
import t3.eldanex.gui.banner.BannerPanel;
import t3.eldanex.gui.banner.BannerSink;
import t3.gateway.api.ConnectionGateway;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabHost;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.storage.StorageManager;
import t3.utils.store.AppSettings;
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
    private final StorageManager viewerState = new StorageManager();
    private final List<Runnable> refreshCallbacks = new CopyOnWriteArrayList<>();

    private Indexer indexer;
    private List nodes = new ArrayList<>();
    private DataManager navigator;
    private TabHost tabHost;
    private BannerPanel banner;
    private MainMenuBuilder menuBuilder;
    private SashForm sash;
    private ConnectionGateway gateway;
    private EditorContainer activeEditor;
    private boolean crashed;
    private boolean closing;
    private boolean contentsCreated;
    private boolean viewsInitialized;
    private boolean busy;
    private String lastSelectedLanguage;

    private AppWindow(Shell shell) {
        this.shell = shell;
    }

    /**
     * Makes the main window on the given (not yet opened) shell and remembers it as the current
     * one.
     */
    public static AppWindow create(Shell shell) {
        mainShell = shell;
        instance = new AppWindow(shell);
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

        banner = new BannerPanel(shell, SWT.NONE);
        banner.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        sash = new SashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite left = new Composite(sash, SWT.NONE);
        left.setLayout(fillLayout());
        navigator = new DataManager(this, left);
        navigator.setInput(nodes);

        Composite right = new Composite(sash, SWT.NONE);
        right.setLayout(fillLayout());
        Consumer<Shell> createMenu = this::createMenu;
        tabHost = TabHost.getOrCreate(right, createMenu);
        activeEditor = tabHost;

        sash.setWeights(loadSashWeights());
        sash.addDisposeListener(e -> saveSashWeights());

        menuBuilder = new MainMenuBuilder(this, tabHost);
        menuBuilder.attachTo(shell);

        shell.addListener(SWT.Close, event -> {
            closing = EditorContainer.canCloseAll();
            event.doit = closing;
        });
        restoreBounds();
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
        new MainMenuBuilder(this, container).attachTo(target);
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
     * Sizes the shell to two thirds of the primary monitor, centred, the first time it is shown.
     */
    private void restoreBounds() {
        Rectangle area = shell.getDisplay().getPrimaryMonitor().getClientArea();
        int width = area.width * 2 / 3;
        int height = area.height * 2 / 3;
        shell.setBounds(area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height);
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
        navigator.setInput(nodes);
        tabHost.updateQuickstart(false, false);
        refreshWindow();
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

    public StorageManager getViewerState() {
        return viewerState;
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
        return (T) lookup(container, app.utils.docsview.BaseDocsView.class);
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
        for (Runnable callback : refreshCallbacks) {
            callback.run();
        }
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
}
