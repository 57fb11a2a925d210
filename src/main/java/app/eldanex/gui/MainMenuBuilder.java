/*
 * Builds and maintains the main window's SWT menu bar. The File, Collection, Index and Help menus
 * are built here, and five more menus come from helper builders, all appended in a fixed order by
 * buildMenus and then trimmed by removeEmptyMenus. Many items exist only when an AppFeature is
 * enabled, so their fields can stay null, and every public setter routes enable and label changes
 * through UiThread helpers. Item actions reach the current editor through the EditorContainer held
 * in connection, which setConnection can swap without a rebuild. Every shortcut binding goes into
 * one ShortcutTable that is also shared with two of the helper builders.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.AppInfo2;
import app.utils.Edition;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.ResultActions;
import app.utils.TextUtils;
import t3.utils.swt.UiThread;
import app.utils.connman.ConnectionConfig;
import app.utils.indextree.ServerNode;
import app.utils.docsview.BaseDocsView;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import t3.utils.gui.osx.CocoaUIEnhancer;
import app.utils.indextree.SelectableItem;
import t3.utils.store.AppSettings;
import t3.utils.store.keys.SettingKey;
import t3.utils.policy.PolicySettings;
import t3.eldanex.gui.dialogs.ActionCallback;
import t3.eldanex.gui.dialogs.QueryEditorTab;
import t3.eldanex.gui.intellishell.dialog.IntelliShellScriptTab;
import t3.eldanex.gui.whatsnew.WhatsNewOpener;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.tutorial.Tutorial;
import app.tasks.ScheduledTask;

public class MainMenuBuilder {
    /**
     * Main window whose methods most item actions call, such as dialogs, navigator operations and
     * exit checks.
     */
    final AppWindow appWindow;
    /**
     * Created once per builder and passed to every bindWidgetShortcut call and to the edit and
     * view menu builders, so shortcuts from all menus land in this one table; getShortcutTable
     * exposes it.
     */
    private final ShortcutTable shortcutTable;
    /**
     * Read at click time by the item lambdas and, through the this::getConnection method
     * reference, by the helper builders, so replacing it with setConnection redirects all of them
     * without rebuilding any menu.
     */
    EditorContainer connection;
    /**
     * Becomes true only after the first attachTo finishes, and addExitOrCocoaItems checks it so
     * the macOS application-menu hook is installed once even though refresh re-runs buildFileMenu.
     */
    private boolean menuBuilt;
    /**
     * The SWT.BAR menu that every top-level cascade is appended to; null until attachTo runs, so
     * refresh and removeEmptyMenus must not be called before that.
     */
    private Menu menuBar;

    public EditorContainer getConnection() {
        return this.connection;
    }

    /**
     * Origin label passed to telemetry when the validator editor is opened from this menu.
     */
    protected static final String SHELL_MENU = "shellMenu";

    /**
     * Fixed at construction; it sets the Connect item's enabled state and, on macOS, decides
     * between hooking the application menu and adding an Exit item.
     */
    private final boolean connectEnabled;
    private ContextMenuItem intelliShellItem;
    private ContextMenuItem sqlItem;
    private ContextMenuItem tasksItem;
    /**
     * Filled by createLoadMenuItem and createSaveMenuItem; the query entries are null when
     * SAVED_QUERIES_AND_HISTORY is off and the task entries are null when TASKS is off.
     */
    private ContextMenuItem loadMenuItem, saveMenuItem, loadQueryItem, saveQueryItem, saveQueryAsItem, loadFileItem, saveFileItem, saveFileAsItem, loadTaskItem, saveTaskItem, saveTaskAsItem;
    /**
     * Collection-menu items assigned in buildCollectionMenu; each is null when its feature check
     * returns no item.
     */
    ContextMenuItem openCollectionTabItem;
    ContextMenuItem openAggregationItem;
    ContextMenuItem openMapReduceItem;
    ContextMenuItem searchItem;
    ContextMenuItem showVqbItem;
    ContextMenuItem showAiHelperItem;
    /**
     * Null when SERVER_STATUS_CHARTS is off. These three server fields are replaced by new
     * instances whenever recreateItem switches them between push and cascade style.
     */
    ContextMenuItem serverStatusChartsItem;
    ContextMenuItem serverStatusItem;
    ContextMenuItem serverBuildInfoItem;
    private ContextMenuItem quickstartItem;
    ContextMenuItem exportItem;
    ContextMenuItem importItem;
    private ContextMenuItem copyCollectionItem;
    ContextMenuItem addIndexItem;
    ContextMenuItem validatorItem;
    ContextMenuItem addViewItem;
    /**
     * Three states. Null means the server items were just built with no listeners; false means
     * they are plain push items with listeners; true means they are cascades with one entry per
     * connection. It is reset to null by the constructor and by refresh.
     */
    private Boolean multiConnections;
    /**
     * Edition in effect at the last buildMenus, which refresh compares against the current one.
     */
    private Edition edition;

    /**
     * Same as the three-argument constructor with the Connect item disabled.
     */
    public MainMenuBuilder(final AppWindow appWindow, final EditorContainer connection) {
        this(appWindow, connection, false);
    }

    public MainMenuBuilder(final AppWindow appWindow, final EditorContainer connection, final boolean connectEnabled) {
        // Nothing is built here; no widget exists until attachTo or create runs.
        this.shortcutTable = new ShortcutTable();
        this.multiConnections = null;

        this.connection = connection;
        this.appWindow = appWindow;
        this.connectEnabled = connectEnabled;
    }

    /**
     * Creates the bar, fills it, installs it on the shell and only then marks the menus as built.
     * Because the flag is set after buildMenus, the first build sees false and may hook the macOS
     * application menu, and later rebuilds see true and skip it.
     */
    public void attachTo(final Shell shell) {
        // The BAR style makes this the shell's top-level menu bar rather than a pop-up or
        // drop-down.
        this.menuBar = new Menu(shell, SWT.BAR);
        this.buildMenus();
        shell.setMenuBar(this.menuBar);
        this.menuBuilt = true;
    }

    public void create() {
        // Uses the shell of the current connection, so connection must be non-null when this is
        // called.
        this.attachTo(this.connection.getShell());
    }

    public void refresh() {
        // A disposed bar or a closing window means there is nothing safe to rebuild.
        if (this.menuBar.isDisposed() || this.appWindow.isClosing()) {
            return;
        } else {
            // Menus are only rebuilt when switching to or from the free edition
            final boolean refreshCoz = this.edition == Edition.FREE || AppInfo.getCurrent().getEdition() == Edition.FREE;
            if (refreshCoz) {
                if (this.edition != AppInfo.getCurrent().getEdition()) {
                    // The bar widget itself is reused; only its top-level items are disposed
                    // before buildMenus appends fresh ones.
                    final MenuItem[] items = this.menuBar.getItems();
                    for (final MenuItem item : items) {
                        item.dispose();
                    }

                    // The fresh server items are created without listeners, so clearing the state
                    // lets the next updateConnectMenu attach them again.
                    this.multiConnections = null;

                    this.buildMenus();
                } else {
                    return;
                }
            } else {
                return;
            }
        }
    }

    /**
     * The call order fixes the left-to-right order on the bar, because every step appends its
     * cascade at the end. The edition is recorded first so that refresh compares against the
     * edition this build actually used.
     */
    private void buildMenus() {
        this.edition = AppInfo.getCurrent().getEdition();

        this.buildFileMenu();
        // The helper builders get a connection supplier rather than the current value, so they
        // follow later setConnection calls. These helper fields are replaced on every rebuild.
        this.sessionMenuState = new EditMenuBuilder(this.appWindow, this.menuBar, this::getConnection, this.shortcutTable);
        this.sessionMenuState.install();
        this.databaseMenuState = new DatabaseMenuState(this.appWindow, this.menuBar, this::getConnection, this::isConnectionOpen);
        this.databaseMenuState.build();
        this.buildCollectionMenu();
        this.buildIndexMenu();
        this.documentMenuState = new DocumentMenuState(this.appWindow, this.menuBar, this::getConnection);
        this.documentMenuState.build();
        this.tabMenuState = new GridFsMenuBuilder(this.appWindow, this.menuBar, this::getConnection, this::isConnectionOpen);
        this.tabMenuState.attach();
        this.viewMenu = new ViewMenuBuilder(this.appWindow, this.menuBar, this::getConnection, this.shortcutTable);
        this.viewMenu.build();
        this.buildHelpMenu();
        // Runs last so it also trims menus left empty by the helper builders.
        this.removeEmptyMenus();
    }

    void buildFileMenu() {
        // Items are added top to bottom in call order, with separators between the groups.
        final Menu menu = MenuFactory.addMenu(this.menuBar, "&File");
        // The returned item is not kept, so its enabled state is fixed by connectEnabled for the
        // life of this build.
        this.addConnectItem(this.connectEnabled, menu);
        MenuUtils.addSeparator(menu);

        // addDb is not stored in a field; it is handed to FileMenuListener at the end of this
        // method.
        final ContextMenuItem addDb = MenuFactory.addItem(menu, "&Add Database...", this.appWindow::addDatabase, SWT.PUSH);
        MenuUtils.addSeparator(menu);

        this.intelliShellItem = this.createIntelliShellItem(menu);
        this.sqlItem = this.createSqlItem(menu);

        this.tasksItem = this.createTasksItem(menu);
        this.searchItem = this.createSearchItem(menu);

        // May be null when SQL_IMPORT is off, and FileMenuListener receives it as is.
        final ContextMenuItem sqlConnectionMenuItem = this.createSqlConnectionsItem(menu);
        MenuUtils.addSeparator(menu);

        this.loadMenuItem = this.createLoadMenuItem(menu);
        this.saveMenuItem = this.createSaveMenuItem(menu);
        MenuUtils.addSeparator(menu);

        // Created without a listener. The chart, status and build-info items only get listeners
        // from updateConnectMenu, which also decides between push and cascade style.
        if (AppInfo.isFeatureEnabled(AppFeature.SERVER_STATUS_CHARTS)) {
            this.serverStatusChartsItem = new ContextMenuItem(menu, SWT.PUSH);
            this.serverStatusChartsItem.setText("Server Status &Charts");
        } else {
            this.serverStatusChartsItem = null;
        }

        this.serverStatusItem = new ContextMenuItem(menu, SWT.PUSH);
        this.serverStatusItem.setText("Server Stat&us");

        this.serverBuildInfoItem = new ContextMenuItem(menu, SWT.PUSH);
        this.serverBuildInfoItem.setText("Server &Build Info");
        MenuFactory.addItem(menu, "&Operations", this.appWindow::openOperations, SWT.PUSH);
        MenuFactory.addPlainItem(menu, "Current O&perations")
                .addSelectionListener(new CurrentOperationsListener(new WindowHost(this.appWindow, this::getConnection)));

        // Exit or the macOS application-menu hook always comes last in the File menu.
        this.addExitOrCocoaItems(this.connectEnabled, menu);

        // The listener receives this builder plus items that are not kept in fields.
        menu.addMenuListener(new FileMenuListener(this, addDb, menu, sqlConnectionMenuItem));
    }

    // Switches the server items between plain items and per-connection submenus
    void updateConnectMenu(final Menu menu, final DataManager menuAttributeManager) {
        // Maps each selected tree widget to its attached data; only the first element is used and
        // cast to SelectableItem.
        final Object[] selection = Arrays.stream(menuAttributeManager.getTree().getSelection()).map(Widget::getData).toArray();
        SelectableItem brd = null;
        if (selection.length > 0) {
            brd = (SelectableItem) selection[0];
        }

        // Only children that are ServerNode instances count as connections; other child nodes
        // are ignored.
        final List connectionConfigs = (List) brd.getTreeNode().getChildren().stream().filter(node -> {
            return node instanceof ServerNode;
        }).map(node -> ((ServerNode) node).getConnection().getConfig()).collect(Collectors.toList());
        final int connectionNodesCount = connectionConfigs.size();
        // Worked cases, with each pair giving the state and then the count. Null with 2
        // connections gives cascades. Null with 0 or 1 gives plain items. False with 3 gives
        // cascades. True with 1 gives plain items. True with 3 and false with 1 change nothing, so
        // existing cascades keep the submenus they were built with.
        final boolean multiItemsSelected = Boolean.TRUE.equals(this.multiConnections);
        if (!multiItemsSelected && connectionNodesCount > 1) {
            this.addMultiConnectionItems(menu, connectionConfigs);
        } else if (this.multiConnections == null || multiItemsSelected && connectionNodesCount <= 1) {
            this.addPlainConnectionItems(menu);
        }
    }

    /**
     * Recreates each server item as a push item at its current position and attaches its listener.
     * recreateItem keeps only the text, so the listeners must be added again here.
     */
    private void addPlainConnectionItems(final Menu menu) {
        this.multiConnections = false;

        // The charts item is skipped when the feature created none or the item is already
        // disposed.
        if (!UiThread.isDisposedOrNull(this.serverStatusChartsItem)) {
            this.serverStatusChartsItem = this.recreateItem(menu, this.serverStatusChartsItem, SWT.PUSH);
            this.serverStatusChartsItem.addSelectionListener(new ServerStatusChartsListener(this));
        }

        this.serverStatusItem = this.recreateItem(menu, this.serverStatusItem, SWT.PUSH);
        this.serverStatusItem.addSelectionListener(new ServerStatusListener(this));

        this.serverBuildInfoItem = this.recreateItem(menu, this.serverBuildInfoItem, SWT.PUSH);
        this.serverBuildInfoItem.addSelectionListener(new ServerBuildInfoListener(this));
    }

    /**
     * Turns each server item into a cascade whose submenu has one push entry per connection,
     * labelled with the connection's display name and bound to that connection's listener.
     */
    private void addMultiConnectionItems(final Menu menu, final List connectionConfigs) {
        this.multiConnections = true;

        Menu serverChartsItemMenu = null;
        // The charts submenu exists only when the charts item does, and the loop below checks
        // serverChartsItemMenu for null for the same reason.
        if (!UiThread.isDisposedOrNull(this.serverStatusChartsItem)) {
            this.serverStatusChartsItem = this.recreateItem(menu, this.serverStatusChartsItem, SWT.CASCADE);
            serverChartsItemMenu = new Menu(this.serverStatusChartsItem);
            this.serverStatusChartsItem.setMenu(serverChartsItemMenu);
        }

        this.serverStatusItem = this.recreateItem(menu, this.serverStatusItem, SWT.CASCADE);
        final Menu serverStatusItemMenu = new Menu(this.serverStatusItem);
        this.serverStatusItem.setMenu(serverStatusItemMenu);

        this.serverBuildInfoItem = this.recreateItem(menu, this.serverBuildInfoItem, SWT.CASCADE);
        final Menu serverBuildInfoItemMenu = new Menu(this.serverBuildInfoItem);
        this.serverBuildInfoItem.setMenu(serverBuildInfoItemMenu);

        // The unchecked cast is only valid because updateConnectMenu builds this list solely from
        // ConnectionConfig values.
        for (final ConnectionConfig config : (List<ConnectionConfig>) connectionConfigs) {
            if (serverChartsItemMenu != null) {
                final MenuItem serverChartsItemItem = new MenuItem(serverChartsItemMenu, SWT.PUSH);
                serverChartsItemItem.setText(config.getDisplayName());
                serverChartsItemItem.addSelectionListener(new OpenConnectionListener(this, config));
            }

            final MenuItem serverStatusItemItem = new MenuItem(serverStatusItemMenu, SWT.PUSH);
            serverStatusItemItem.setText(config.getDisplayName());
            serverStatusItemItem.addSelectionListener(new ServerStatusConnectionListener(this, config));
            final MenuItem serverBuildInfoItemItem = new MenuItem(serverBuildInfoItemMenu, SWT.PUSH);
            serverBuildInfoItemItem.setText(config.getDisplayName());
            serverBuildInfoItemItem.addSelectionListener(new SelectConnectionListener(this, config));
        }

    }

    /**
     * SWT fixes a widget's style bits at creation, so changing between PUSH and CASCADE requires a
     * new item. The index is read before dispose so the replacement takes the same slot. Only the
     * text is copied; listeners, submenu and image are not carried over.
     */
    private ContextMenuItem recreateItem(final Menu menu, ContextMenuItem item, final int flags) {
        final int index = Arrays.asList(menu.getItems()).indexOf(item);
        final String text = item.getText();
        item.dispose();
        item = new ContextMenuItem(menu, flags, index);
        item.setText(text);
        return item;
    }

    void buildCollectionMenu() {
        // Items are added in groups separated by separators; several groups are feature-gated and
        // may contribute nothing.
        final Menu menu = MenuFactory.addMenu(this.menuBar, "Co&llection");

        openCollectionTabItem = createCollectionTabItem(menu);
        openAggregationItem = this.createAggregationItem(menu);
        openMapReduceItem = this.createMapReduceItem(menu);
        MenuUtils.addSeparator(menu);

        // The three dialog items are not stored in fields; they are handed to
        // CollectionMenuListener together with the query and edit groups.
        final DialogItems documentItems = addDocumentActions(menu);
        MenuUtils.addSeparator(menu);
        showVqbItem = this.createVqbItem(menu);
        showAiHelperItem = this.createAiHelperItem(menu);
        MenuUtils.addSeparator(menu);
        addImportExportItems(menu);
        MenuUtils.addSeparator(menu);

        addValidationItems(menu);
        MenuUtils.addSeparator(menu);
        final CollectionItems queryItems = addQueryActions(menu);
        MenuUtils.addSeparator(menu);
        final CollectionEditItems editItems = addCollectionActions(menu);

        // The listener gets the three item groups and the menu itself.
        menu.addMenuListener(new CollectionMenuListener(this, documentItems, queryItems, editItems, menu));
    }

    /**
     * Chooses the copy label from the selection. Two collections selected gives "Cop&y
     * Collections" with the given enabled flag. With no collection or view selected and one other
     * item selected, the label is "Cop&y View". With nothing selected, the item reads "Cop&y
     * Collection" and is disabled. A view selected without a collection still takes the collection
     * label, pluralised by collection.singleItem.
     */
    protected void updateCopyItem(final OptionSet collection, final OptionSet view, final boolean enabled, final OptionSet other) {
        if (!collection.selected && !view.selected) {
            if (other.selected) {
                UiThread.setText(this.copyCollectionItem, "Cop&y " + TextUtils.pluralize("View", !other.singleItem));
                UiThread.setEnabled(this.copyCollectionItem, enabled);
            } else {
                UiThread.setText(this.copyCollectionItem, "Cop&y Collection");
                UiThread.setEnabled(this.copyCollectionItem, false);
            }
        } else {
            UiThread.setText(this.copyCollectionItem, "Cop&y " + TextUtils.pluralize("Collection", !collection.singleItem));
            UiThread.setEnabled(this.copyCollectionItem, enabled);
        }

        // The accelerator is set again after every label change.
        ShortcutSupport.setMenuAccelerator(this.copyCollectionItem, ActionId.MAIN_MENU_COLLECTION_COPY);
    }

    /**
     * The label says View only when view.active is true; every other combination gives the
     * collection label. The enabled state comes from MenuFactory.isOpenTabEnabled, not from the
     * label chosen.
     */
    private void updateOpenItem(final OptionSet view, final OptionSet collection, final OptionSet other, final boolean enabled) {
        if (view.active) {
            UiThread.setText(openCollectionTabItem, "&Open View Tab");
        } else if (!collection.active && !other.active) {
            UiThread.setText(this.openCollectionTabItem, "&Open Collection Tab");
        } else {
            UiThread.setText(this.openCollectionTabItem, "&Open Collection Tab");
        }
        UiThread.setEnabled(this.openCollectionTabItem, MenuFactory.isOpenTabEnabled(enabled, view, collection, other));
    }


    @NotNull
    private CollectionEditItems addCollectionActions(final Menu menu) {
        final ContextMenuItem rename = MenuFactory.addItem(menu, "Rena&me Collection...", this.appWindow::renameSelectedCollection, SWT.PUSH);
        final ContextMenuItem duplicate = MenuFactory.addItem(menu, "D&uplicate Collection", this.appWindow::duplicateSelectedCollection, SWT.PUSH);
        final ContextMenuItem truncate = MenuFactory.addItem(menu, "C&lear Collection", this.appWindow::clearSelectedCollections, SWT.PUSH);
        final ContextMenuItem drop = MenuFactory.addItem(menu, "D&rop Collection", this.appWindow::dropSelectedCollections, SWT.PUSH);
        // Only the drop item gets an accelerator here, and it is bound together with the navigator
        // tree.
        ShortcutSupport.setMenuAccelerator(drop, ActionId.MAIN_MENU_COLLECTION_DROP, this.appWindow.getNavigator().getTree());
        return new CollectionEditItems(rename, duplicate, truncate, drop);
    }

    @NotNull
    private CollectionItems addQueryActions(final Menu menu) {
        // The profiler entry's label comes from MenuFactory.addItemFor; selecting it logs a
        // telemetry event.
        final ContextMenuItem profile = MenuFactory.addItemFor(menu, TelemetryLogger.INSTANCE::logQueryProfilerFromShellMenuCollection);
        final ContextMenuItem stats = MenuFactory.addItem(menu, "S&how Collection Statistics", this.appWindow::openCollectionStats, SWT.PUSH);
        // Entries built by createFeatureItem, createAnalyzeSchemaItem and createCompareItem can be
        // null, and they are passed on to CollectionItems as they are.
        final ContextMenuItem mask = this.createFeatureItem(menu, "&Mask Collection/View", IconKey.DataMasking, ScheduledTask.DATA_MASKING);
        final ContextMenuItem schema = this.createAnalyzeSchemaItem(menu);
        final ContextMenuItem reschema = this.createFeatureItem(menu, "Reschema...", IconKey.Reschema, ScheduledTask.RESCHEMA);
        final ContextMenuItem compare = this.createCompareItem(menu);
        return new CollectionItems(profile, stats, mask, schema, reschema, compare);
    }

    @NotNull
    private DialogItems addDocumentActions(final Menu menu) {
        final ContextMenuItem insertDocument = createInsertDocumentItem(menu);

        final ContextMenuItem updateDocument = MenuFactory.addItem(menu, "Update Dialog...", () -> {
            // The active document view is looked up at click time for the current connection; with
            // no such view the click does nothing.
            final BaseDocsView activeView = this.appWindow.findActiveView(this.connection);
            if (activeView != null) {
                activeView.openUpdateDialog(false);
            }
        }, SWT.PUSH);
        final ContextMenuItem deleteDocument = MenuFactory.addItem(menu, "Delete Dialog...", () -> {
            final BaseDocsView activeView = this.appWindow.findActiveView(this.connection);
            if (activeView != null) {
                activeView.openDeleteDialog(false);
            }
        }, SWT.PUSH);
        return new DialogItems(insertDocument, updateDocument, deleteDocument);
    }

    private void addValidationItems(final Menu menu) {
        this.addIndexItem = MenuFactory.addItem(menu, "Add &Index...", this.appWindow::openAddIndexDialog, SWT.PUSH);
        // addFeatureItem takes the AppFeature that gates the item; the lambda logs telemetry
        // before opening the editor.
        this.validatorItem = MenuFactory.addFeatureItem(menu, "Add / Edit &Validator...", AppFeature.ADD_EDIT_VALIDATORS, () -> {
            TelemetryLogger.INSTANCE.logValidatorOpen(SHELL_MENU);
            this.appWindow.openValidatorEditor();
        });
        this.addViewItem = MenuFactory.addFeatureItem(menu, "Add Vie&w Here...", AppFeature.AGGREGATION_EDITOR, () -> this.appWindow.getNavigator().addView());
    }

    private void addImportExportItems(final Menu menu) {
        // Export acts on the window's active results, and import targets the connection's active
        // folder at the moment of the click.
        this.exportItem = MenuFactory.addItem(menu, "&Export...", () -> this.appWindow.exportActiveResults(), SWT.PUSH);
        this.importItem = MenuFactory.addItem(menu, "&Import...", () -> this.appWindow.openImport(this.connection.getActiveFolder()), SWT.PUSH);
        this.copyCollectionItem = MenuFactory.addFeatureItem(menu, "Cop&y Collection", AppFeature.COPY_CONNECTION_TREE_ITEMS, () -> this.appWindow.getNavigator().copySelectedCollections());
        // Bound with the navigator tree, the same as the drop accelerator.
        ShortcutSupport.setMenuAccelerator(this.copyCollectionItem, ActionId.MAIN_MENU_COLLECTION_COPY, this.appWindow.getNavigator().getTree());
    }

    private void buildIndexMenu() {
        // None of these items is kept in a field; IndexMenuListener receives all six.
        final Menu menuView = MenuFactory.addMenu(this.menuBar, "&Index");

        final ContextMenuItem editItem = MenuFactory.addItem(menuView, "&Edit Index...", this.appWindow::expandSelected, SWT.PUSH);
        final ContextMenuItem viewDetailsMenuItem = MenuFactory.addItem(menuView, "&View details", this.appWindow::runSelectedItemAction, SWT.PUSH);
        final ContextMenuItem indexCopyItem = MenuFactory.addFeatureItem(menuView, "Cop&y Index", AppFeature.COPY_CONNECTION_TREE_ITEMS, () -> this.appWindow.getNavigator().copySelectedIndexes());
        final ContextMenuItem dropItem = MenuFactory.addItem(menuView, "&Drop Index", () -> this.appWindow.dropSelectedIndex(), SWT.PUSH);
        // Hide and unhide share toggleIndexes, which is called with true to hide and false to
        // unhide.
        final ContextMenuItem hideItem = MenuFactory.addItem(menuView, "&Hide Index", () -> this.appWindow.toggleIndexes(true), SWT.PUSH);
        final ContextMenuItem unhideItem = MenuFactory.addItem(menuView, "&UnHide Index", () -> this.appWindow.toggleIndexes(false), SWT.PUSH);
        menuView.addMenuListener(new IndexMenuListener(this, editItem, viewDetailsMenuItem, indexCopyItem, dropItem, hideItem, unhideItem));
    }

    void buildHelpMenu() {
        final Menu menu = MenuFactory.addMenu(this.menuBar, "&Help");
        // When the ROBO flag is on, the License, What's New, tutorials, Knowledge Base and guide
        // links are all left out.
        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuFactory.addItem(menu, "My &License", () -> PreferencesDialog.open(this.connection.getShell(), PreferencePageId.PROFILE_AND_LICENSE), SWT.PUSH);
        }

        if (AppInfo.getCurrent().isTrialLicense()) {
        }

        // About is added here only on platforms other than macOS.
        if (!OperatingSystem.isMac()) {
            MenuUtils.addSeparator(menu);
            MenuFactory.addItem(menu, "&About...", () -> this.appWindow.openAboutDialog(this.connection.getShell()), SWT.PUSH);
        }

        MenuUtils.addSeparator(menu);
        this.quickstartItem = MenuFactory.addItem(menu, "Quickstart", () -> {
            AppWindow.getInstance().showQuickstart(true);
        }, SWT.PUSH);
        // Applies the quickstart preference as soon as the item exists.
        this.updateQuickstartItem();

        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuFactory.addItem(menu, "What's New", () -> WhatsNewOpener.openWhatsNew(this.connection.getActiveFolder()), SWT.PUSH);
        }
        this.createCheckUpdatesItem(menu);
        // The three feedback links appear only when the stored GlobalToolbar setting equals the
        // literal "B".
        final String value = AppSettings.getInstance().get(SettingKey.GlobalToolbar);
        if (value.equals("B")) {
            MenuUtils.addSeparator(menu);
            this.addLinkItem(menu, "Contact Support", AppInfo2.CONTACT_SUPPORT);
            this.addLinkItem(menu, "Submit a Feature Request", AppInfo2.FEATURE_REQUEST);
            this.addLinkItem(menu, "Submit Feedback", AppInfo2.FEEDBACK);
        }

        if (!FeatureFlags.ROBO.isEnabled()) {
            MenuUtils.addSeparator(menu);
            this.addTutorialsMenu(menu);
            MenuFactory.addPlainItem(menu, "Knowledge Base")
                    .addSelectionListener(new ShowHelpListener(new WindowHost(this.appWindow, this::getConnection)));
            MenuUtils.addSeparator(menu);
            this.addLinkItem(menu, "How to Set Up Your Datawise Licenses", AppInfo2.LICENSE_SETUP);
            // The link label includes the application name read at build time.
            this.addLinkItem(menu, "Getting Started with " + AppInfo.getAppName(), AppInfo2.GETTING_STARTED);
            this.addLinkItem(menu, "How to Query MongoDB with SQL", AppInfo2.SQL_QUERY_GUIDE);
            this.addLinkItem(menu, "Migration From SQL", AppInfo2.SQL_MIGRATION);
        }
    }

    /**
     * Only cascade roots are checked; if the last item is a separator it is
     * removed, and a menu left with no items is removed from the bar.
     */
    public void removeEmptyMenus() {
        // Example: a menu ending [A, separator] loses the separator and keeps A; a menu holding
        // only [separator] becomes empty and its bar item is disposed. Only one trailing separator
        // is removed, so [A, separator, separator] ends as [A, separator].
        final MenuItem[] rootItems = this.menuBar.getItems();
        for (final MenuItem root : rootItems) {
            if ((root.getStyle() & SWT.CASCADE) != 0) {
                final Menu menu = root.getMenu();

                if (menu.getItemCount() != 0) {
                    final MenuItem lastItem = menu.getItem(menu.getItemCount() - 1);
                    if ((lastItem.getStyle() & SWT.SEPARATOR) != 0) {
                        lastItem.dispose();
                    }
                }

                if (menu.getItemCount() == 0) {
                    root.dispose();
                }
            }
        }
    }

    public void updateQuickstartItem() {
        // Returns early when the Help menu was never built or has been disposed.
        if (UiThread.isDisposedOrNull(this.quickstartItem)) {
            return;
        }

        this.quickstartItem.setEnabled(AppSettings.getInstance().isQuickstartEnabled());
        // The tooltip is set only on the disabled path and is not cleared here when the item is
        // enabled again.
        if (!this.quickstartItem.getEnabled()) {
            this.quickstartItem.setToolTipText("Disabled in Preferences");
        }
    }

    /**
     * Maps a state snapshot onto items, and the order matters. setLoadEnabled can disable the Load
     * cascade, and the file and query setters that follow can only turn it back on. Example: only
     * loadTarget set disables the Load and Save cascades, then setLoadFileEnabled(true) re-enables
     * Load and Load file. Save stays disabled. Open SQL and Open Tasks are not driven from here.
     */
    public void updateMenuState(final OptionsBuilder state) {
        this.setOpenCollectionTab(state.collectionTabEnabled);
        this.setOpenAggregation(state.aggregationEnabled);
        this.setOpenIntelliShell(state.intelliShellEnabled);
        this.setOpenMapReduce(state.mapReduceEnabled);
        this.setShowVqb(state.vqbEnabled);
        this.setShowAiHelper(state.aiHelperEnabled);
        // Editor items in the view menu stay enabled if any of four editor kinds is active.
        this.getViewMenu().setEditorItemsEnabled(state.editorEnabled || state.intelliShellEnabled || state.otherEditorEnabled || state.aggregationEnabled);
        this.getViewMenu().setViewItemsEnabled(state.viewItemsEnabled);

        this.setLoadEnabled(state.fileEditor || state.queryEditor || state.scriptEditor || state.taskEditor);
        this.setSaveFileEnabled(state.fileEditor);
        // scriptEditor both enables the save-query items and switches their labels to the script
        // wording.
        this.setSaveQueryEnabled(state.queryEditor || state.scriptEditor, state.scriptEditor);
        this.setLoadFileEnabled(state.fileEditor || state.loadTarget || state.scriptLoadTarget);
        this.setLoadQueryEnabled(state.queryEditor || state.scriptEditor || state.loadTarget || state.scriptLoadTarget, state.scriptEditor || state.scriptLoadTarget);
        this.setTaskEnabled(state.taskEditor);
        this.getViewMenu().setExtraItemsEnabled(state.extraItemsEnabled);
    }


    public void setOpenCollectionTab(final boolean enable) {
        UiThread.setEnabled(this.openCollectionTabItem, enable);
    }

    public void setOpenAggregation(final boolean enable) {
        UiThread.setEnabled(this.openAggregationItem, enable);
    }

    public void setOpenIntelliShell(final boolean enable) {
        UiThread.setEnabled(this.intelliShellItem, enable);
    }

    public void setOpenSql(final boolean enable) {
        UiThread.setEnabled(this.sqlItem, enable);
    }

    public void setOpenTasks(final boolean enable) {
        UiThread.setEnabled(this.tasksItem, enable);
    }

    public void setOpenMapReduce(final boolean enable) {
        UiThread.setEnabled(this.openMapReduceItem, enable);
    }

    public void setShowVqb(final boolean enable) {
        UiThread.setEnabled(this.showVqbItem, enable);
    }

    public void setShowAiHelper(final boolean enable) {
        UiThread.setEnabled(this.showAiHelperItem, enable);
    }

    public void setLoadEnabled(final boolean enable) {
        // The Load and Save cascades share one flag.
        UiThread.setEnabled(this.loadMenuItem, enable);
        UiThread.setEnabled(this.saveMenuItem, enable);
    }

    public void setSaveFileEnabled(final boolean enable) {
        UiThread.setEnabled(this.saveFileItem, enable);
        UiThread.setEnabled(this.saveFileAsItem, enable);
    }

    public void setLoadFileEnabled(final boolean enable) {
        // Only ever turns the Load cascade on, so it cannot undo an earlier enable from another
        // setter.
        if (enable) {
            UiThread.setEnabled(this.loadMenuItem, true);
        }

        UiThread.setEnabled(this.loadFileItem, enable);
    }

    public void setSaveQueryEnabled(final boolean enable, final boolean isScript) {
        UiThread.setEnabled(this.saveQueryItem, enable);
        UiThread.setEnabled(this.saveQueryAsItem, enable);
        // The label follows isScript even when the item is being disabled.
        UiThread.setText(this.saveQueryItem, isScript ? "&Save script" : "&Save query");
        UiThread.setText(this.saveQueryAsItem, isScript ? "Save script &as" : "Save query &as");
    }

    public void setLoadQueryEnabled(final boolean enable, final boolean isScript) {
        // Like setLoadFileEnabled, it never disables the Load cascade.
        if (enable) {
            UiThread.setEnabled(this.loadMenuItem, true);
        }

        UiThread.setEnabled(this.loadQueryItem, enable);
        UiThread.setText(this.loadQueryItem, isScript ? "&Load script" : "&Load query");
    }

    public void setTaskEnabled(final boolean enable) {
        UiThread.setEnabled(this.loadTaskItem, enable);
        UiThread.setEnabled(this.saveTaskItem, enable);
        UiThread.setEnabled(this.saveTaskAsItem, enable);
    }

    public ViewMenuBuilder getViewMenu() {
        // Returns the view builder from the latest buildMenus, so it is null before attachTo.
        return this.viewMenu;
    }

    public void setConnection(final EditorContainer connection) {
        // No menu is rebuilt. Lambdas and helper builders read this field at click time, so they
        // pick up the new container.
        this.connection = connection;
    }

    public boolean isConnectionOpen() {
        // Handed as a supplier to the database and GridFs menu builders; false when there is no
        // container or it has been disposed.
        return this.connection != null && !this.connection.isDisposed();
    }

    public ShortcutTable getShortcutTable() {
        return this.shortcutTable;
    }

    protected ContextMenuItem addConnectItem(final boolean connectEnabled, final Menu menu) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, "Co&nnect...");
        // The shortcut is bound before the enabled state is set, so the binding exists even when
        // Connect starts disabled.
        ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_FILE_CONNECT, this.shortcutTable);
        item.addSelectionListener(new OpenConnectDialogListener(this));
        item.setEnabled(connectEnabled);
        return item;
    }

    protected ContextMenuItem createLoadMenuItem(final Menu parent) {
        // The submenu is parented to the File menu and attached to the cascade item below. Its
        // entries run query, file, task, and the query and task entries are absent when their
        // features are off.
        final Menu menu = new Menu(parent);
        ContextMenuItem loadMenuItem = new ContextMenuItem(parent, SWT.CASCADE);

        loadMenuItem.setImage(IconManager.getIcon(IconKey.Open));
        loadMenuItem.setText("&Load");
        loadMenuItem.setMenu(menu);
        this.loadQueryItem = this.createLoadQueryItem(menu);
        this.loadFileItem = this.createLoadFileItem(menu);
        this.loadTaskItem = createLoadTaskItem(menu);
        return loadMenuItem;
    }

    protected ContextMenuItem createSaveMenuItem(final Menu parent) {
        final Menu menu = new Menu(parent);
        // Query, file and task groups are separated inside this submenu; setLoadEnabled controls
        // this cascade as a whole.
        ContextMenuItem saveMenuItem = new ContextMenuItem(parent, SWT.CASCADE);
        saveMenuItem.setImage(IconManager.getIcon(IconKey.Save));
        saveMenuItem.setText("&Save");
        saveMenuItem.setMenu(menu);
        this.saveQueryItem = this.createSaveQueryItem(menu);
        this.saveQueryAsItem = this.createSaveQueryAsItem(menu);
        MenuUtils.addSeparator(menu);
        this.saveFileItem = this.createSaveFileItem(menu);
        this.saveFileAsItem = this.createSaveFileAsItem(menu);
        MenuUtils.addSeparator(menu);
        this.saveTaskItem = createSaveTaskItem(menu);
        this.saveTaskAsItem = createSaveTaskAsItem(menu);
        return saveMenuItem;
    }

    protected ContextMenuItem createLoadFileItem(final Menu menu) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Load file");
        item.setImage(IconManager.getIcon(IconKey.OpenFile));
        // Selecting it runs ExecuteQueryListener with this builder.
        item.addSelectionListener(new ExecuteQueryListener(this));
        ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_FILE_OPEN_FILE, this.shortcutTable);
        return item;
    }

    protected ContextMenuItem createLoadQueryItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Load query");
            item.setImage(IconManager.getIcon(IconKey.Open));
            item.addListener(SWT.Selection, event -> {
                // An IntelliShell script tab is unwrapped to its script editor first, so the
                // ActionCallback check applies to the editor, not the tab. Any other tab type is
                // left untouched.
                TabContent activeTab = this.connection.getActiveContent();
                if (activeTab instanceof IntelliShellScriptTab) {
                    activeTab = ((IntelliShellScriptTab) activeTab).getScriptEditor();
                }

                if (activeTab instanceof ActionCallback) {
                    ((ActionCallback) activeTab).onFinished();
                }

            });
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_QUERY_LOAD_QUERY, this.shortcutTable);
            return item;
        }
    }

    protected ContextMenuItem createLoadTaskItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.TASKS)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Load task");
            item.setImage(IconManager.getIcon(IconKey.OpenTask));
            item.addListener(SWT.Selection, event -> {
                // Acts only when the active content implements ResultActions, calling reload on
                // it; otherwise the click does nothing.
                final TabContent activeTab = this.connection.getActiveContent();
                if (activeTab instanceof ResultActions) {
                    ((ResultActions) activeTab).reload();
                }

            });
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_TASK_LOAD_TASK, this.shortcutTable);
            return item;
        }
    }

    protected ContextMenuItem createSaveFileItem(final Menu menu) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Save file");
        item.setImage(IconManager.getIcon(IconKey.SaveAsFile));
        item.addSelectionListener(new SaveFileListener(this));
        ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_FILE_SAVE_FILE, this.shortcutTable);
        return item;
    }

    protected ContextMenuItem createSaveFileAsItem(final Menu menu) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, "Save file &as");
        item.setImage(IconManager.getIcon(IconKey.SaveAsFile));
        item.addSelectionListener(new SaveFileAsListener(this));
        ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_FILE_SAVE_FILE_AS, this.shortcutTable);
        return item;
    }

    protected ContextMenuItem createSaveQueryItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Save query");
            item.setImage(IconManager.getIcon(IconKey.Save));
            // The listener is built from the navigator rather than from this builder.
            item.addSelectionListener(new ToolbarSaveSelectionAdapter(this.appWindow.getNavigator()));
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_QUERY_SAVE_QUERY, this.shortcutTable);
            return item;
        }
    }

    protected ContextMenuItem createSaveQueryAsItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "Save query &as");
            item.setImage(IconManager.getIcon(IconKey.Save));
            item.addListener(SWT.Selection, event -> {
                // Acts only when the active tab is a QueryEditorTab; script tabs get no save-as
                // action from this item.
                final TabContent activeTab = this.connection.getActiveContent();
                if (activeTab instanceof QueryEditorTab) {
                    ((QueryEditorTab) activeTab).saveQueryAs();
                }

            });
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS, this.shortcutTable);
            return item;
        }
    }

    protected ContextMenuItem createSaveTaskItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.TASKS)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Save task");
            item.setImage(IconManager.getIcon(IconKey.SaveAsTask));
            item.addListener(SWT.Selection, event -> {
                // Calls setActive on the active content when it implements ResultActions.
                final TabContent activeTab = this.connection.getActiveContent();
                if (activeTab instanceof ResultActions) {
                    ((ResultActions) activeTab).setActive();
                }

            });
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_TASK_SAVE_TASK, this.shortcutTable);
            return item;
        }
    }

    protected ContextMenuItem createSaveTaskAsItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.TASKS)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "Save task &as");
            item.setImage(IconManager.getIcon(IconKey.SaveAsTask));
            item.addListener(SWT.Selection, event -> {
                // Calls applyFilter on the active content when it implements ResultActions.
                final TabContent activeTab = this.connection.getActiveContent();
                if (activeTab instanceof ResultActions) {
                    ((ResultActions) activeTab).applyFilter();
                }

            });
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_TASK_SAVE_TASK_AS, this.shortcutTable);
            return item;
        }
    }

    private ContextMenuItem createSearchItem(final Menu menu) {
        // Returns null when VALUE_SEARCH is off, and buildFileMenu stores that null in searchItem.
        if (!AppInfo.isFeatureEnabled(AppFeature.VALUE_SEARCH)) {
            return null;
        } else {
            final ContextMenuItem searchInItem = new ContextMenuItem(menu, SWT.PUSH);
            searchInItem.setText("Search in...");
            ShortcutSupport.bindWidgetShortcut(searchInItem, ActionId.MAIN_MENU_FILE_OPEN_VALUESEARCH, this.shortcutTable);
            searchInItem.setImage(IconManager.getIcon(IconKey.Search));
            searchInItem.addSelectionListener(new ValueSearchListener(this));
            return searchInItem;
        }
    }

    private ContextMenuItem createSqlConnectionsItem(final Menu menu) {
        // Null here is passed on to FileMenuListener as is.
        if (!AppInfo.isFeatureEnabled(AppFeature.SQL_IMPORT)) {
            return null;
        } else {
            final ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
            item.setText("Manage S&QL Connections");
            item.addSelectionListener(new ManagerActionListener(this.appWindow.getNavigator()));
            return item;
        }
    }

    protected void addExitOrCocoaItems(final boolean connectEnabled, final Menu menu) {
        // On macOS with connecting enabled, quitting goes through the application menu instead of
        // an Exit item. Any other platform, or macOS with connectEnabled false, gets a separator
        // and Exit.
        if (OperatingSystem.isMac() && connectEnabled) {
            // The hook is process-wide, so rebuilds after the first build must not install it
            // again.
            if (this.menuBuilt) {
                return;
            }

            final CocoaUIEnhancer enhancer = new CocoaUIEnhancer(getAppTitle());
            final ActivateShellAction activateShellAction = new ActivateShellAction(this);
            final CocoaReopenHandler cocoaReopenHandler = new CocoaReopenHandler(this);
            enhancer.hookApplicationMenu(AppWindow.getShell().getDisplay(), event -> {
                // Each check runs only while doit is still true. Example: canClose returning false
                // cancels the quit, and canCloseAll and requestExit are never reached. With
                // auto-exit disabled, the canCloseAll check is skipped.
                if (event.doit) {
                    event.doit = this.appWindow.canClose();
                }

                if (event.doit && !AppSettings.getInstance().isAutoExitDisabled()) {
                    event.doit = EditorContainer.canCloseAll();
                }

                if (event.doit) {
                    this.appWindow.requestExit();
                }

            }, activateShellAction, cocoaReopenHandler);
        } else {
            MenuUtils.addSeparator(menu);
            final ContextMenuItem exitItem = MenuFactory.addPlainItem(menu, "E&xit");
            ShortcutSupport.bindWidgetShortcut(exitItem, ActionId.MAIN_MENU_FILE_EXIT, this.shortcutTable);
            exitItem.addSelectionListener(new ExitListener(this));
        }

    }

    @NotNull
    private static String getAppTitle() {
        // Appends a fixed suffix to the application name unless the ROBO flag is on.
        String appTitle = AppInfo.getAppName();
        if (!FeatureFlags.ROBO.isEnabled()) {
            appTitle = appTitle + " for MongoDB";
        }

        return appTitle;
    }

    protected ContextMenuItem createIntelliShellItem(final Menu menu) {
        // Like the other feature-gated creators, it returns null and adds nothing to the menu when
        // the feature is off.
        if (!AppInfo.isFeatureEnabled(AppFeature.INTELLISHELL)) {
            return null;
        } else {
            final ContextMenuItem item = this.createItem(menu, "Open Inte&lliShell", IconKey.IntelliShell, ActionId.MAIN_MENU_FILE_OPEN_INTELLISHELL);
            item.addSelectionListener(new OpenIntelliShellListener(this));
            return item;
        }
    }

    protected ContextMenuItem createTasksItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.TASKS)) {
            return null;
        } else {
            final ContextMenuItem item = this.createItem(menu, "Open &Tasks", IconKey.Tasks, ActionId.MAIN_MENU_FILE_OPEN_TASKS);
            item.addSelectionListener(new OpenTasksListener(this));
            return item;
        }
    }

    protected ContextMenuItem createSqlItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.SQL_QUERY)) {
            return null;
        } else {
            final ContextMenuItem item = this.createItem(menu, "Open S&QL", IconKey.SQLQuery, ActionId.MAIN_MENU_FILE_OPEN_SQL);
            item.addSelectionListener(new OpenSqlListener(this));
            return item;
        }
    }

    protected ContextMenuItem createCompareItem(final Menu menu) {
        // Null-checked before the icon is set, since the feature helper may return no item.
        final ContextMenuItem compareItem = MenuFactory.addFeatureItem(menu, "&Compare To...", AppFeature.COMPARE_AND_SYNC, this.appWindow::openSelectedItem);
        if (compareItem != null) {
            compareItem.setImage(IconManager.getIcon(IconKey.DCS));
        }

        return compareItem;
    }

    protected ContextMenuItem createAnalyzeSchemaItem(final Menu menu) {
        final ContextMenuItem analyzeSchemaMenuItem = MenuFactory.addFeatureItem(menu, "&Analyze Schema...", AppFeature.SCHEMA_EXPLORER, this.appWindow::openSchemaExplorer);
        if (analyzeSchemaMenuItem != null) {
            analyzeSchemaMenuItem.setImage(IconManager.getIcon(IconKey.SchemaExplorer));
        }

        return analyzeSchemaMenuItem;
    }

    protected ContextMenuItem createFeatureItem(final Menu menu, final String name, final IconKey icon, final ScheduledTask task) {
        // Gating applies only when the task names an AppFeature; a task with none always gets an
        // item.
        if (task.getAppFeature() != null && !AppInfo.isFeatureEnabled(task.getAppFeature())) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, name);
            item.setImage(IconManager.getIcon(icon));
            item.addSelectionListener(new FeatureListener(this, task));
            return item;
        }
    }

    protected ContextMenuItem createVqbItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.VISUAL_QUERY_BUILDER)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Show Visual Query Builder");
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB, this.shortcutTable);
            // Starts disabled, and only setShowVqb, called from updateMenuState, enables it.
            item.setEnabled(false);
            item.addSelectionListener(new ShowVqbListener(this));
            return item;
        }
    }

    protected ContextMenuItem createAiHelperItem(final Menu menu) {
        // Both the feature and the administrator policy must allow it; either one alone yields no
        // item.
        if (!AppInfo.isFeatureEnabled(AppFeature.AI_HELPER)) {
            return null;
        } else if (PolicySettings.isAiHelperDisabled()) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Show AI Helper");
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER, this.shortcutTable);
            item.setEnabled(false);
            item.addSelectionListener(new ShowAiHelperListener(this));
            return item;
        }
    }

    protected ContextMenuItem createInsertDocumentItem(final Menu menu) {
        final ContextMenuItem insertDocument = MenuFactory.addItem(menu, "Insert &Document...", () -> {
            final BaseDocsView docsView = this.appWindow.findActiveView(this.connection);
            if (docsView != null) {
                docsView.insertDocument();
            }

        }, SWT.PUSH);
        // Starts disabled; the enabled state is not changed anywhere in this builder.
        insertDocument.setEnabled(false);
        return insertDocument;
    }

    protected ContextMenuItem createMapReduceItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.MAP_REDUCE)) {
            return null;
        } else {
            final ContextMenuItem item = this.createItem(menu, "Open &Map-Reduce", IconKey.MapReduceColor, ActionId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE);
            item.addSelectionListener(new OpenMapReduceListener(this));
            return item;
        }
    }

    protected ContextMenuItem createAggregationItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.AGGREGATION_EDITOR)) {
            return null;
        } else {
            final ContextMenuItem item = this.createItem(menu, "Open &Aggregation Editor", IconKey.Aggregation, ActionId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR);
            // Selection is handled by ShellMenuListener with this builder.
            item.addSelectionListener(new ShellMenuListener(this));
            return item;
        }
    }

    protected ContextMenuItem createCollectionTabItem(final Menu menu) {
        if (!AppInfo.isFeatureEnabled(AppFeature.COLLECTION_TAB)) {
            return null;
        } else {
            final ContextMenuItem item = MenuFactory.addPlainItem(menu, "&Open Collection Tab");
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, this.shortcutTable);
            ShortcutSupport.bindWidgetShortcut(item, ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, this.shortcutTable);
            item.addSelectionListener(new OpenCollectionTabListener(this));
            item.setImage(IconManager.getIcon(IconKey.Collection));
            return item;
        }
    }

    /**
     * LaunchListener receives the AppInfo2 constant that identifies the link to open.
     */
    protected MenuItem addLinkItem(final Menu menu, final String name, final AppInfo2 url) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, name);
        item.addSelectionListener(new LaunchListener(this, url));
        return item;
    }

    protected ContextMenuItem createCheckUpdatesItem(final Menu parent) {
        final ContextMenuItem m = MenuFactory.addPlainItem(parent, "Check for Updates...");
        m.addSelectionListener(new ManualUpdateListener(this, m));
        // A license update lock takes precedence over the policy. Example: both locked and
        // disabled by policy gives "Check for Updates... (not available in this edition)",
        // disabled. The listener is attached either way.
        if (AppInfo.getLicense().isUpdateLocked()) {
            m.setEnabled(false);
            m.setText(m.getText() + " (not available in this edition)");
        } else if (Boolean.TRUE.equals(PolicySettings.getManualUpdatesDisabled())) {
            m.setText(m.getText() + " (Disabled by Administrator)");
            m.setEnabled(false);
        }

        return m;
    }

    private void addTutorialsMenu(final Menu menu) {
        // The cascade and its submenu always have five entries; each opens its tutorial tab in the
        // connection's active folder at click time.
        final Menu menu2 = new Menu(menu);
        final ContextMenuItem inAppTutorialsMenuItem = new ContextMenuItem(menu, SWT.CASCADE);
        inAppTutorialsMenuItem.setText("In-app tutorials");
        inAppTutorialsMenuItem.setMenu(menu2);

        final ContextMenuItem aggregationTutorialMenuItem = new ContextMenuItem(menu2, SWT.NONE);
        final ContextMenuItem dataMaskingTutorialMenuItem = new ContextMenuItem(menu2, SWT.NONE);
        final ContextMenuItem migrationToSqlTutorialMenuItem = new ContextMenuItem(menu2, SWT.NONE);
        final ContextMenuItem migrationFromSqlTutorialMenuItem = new ContextMenuItem(menu2, SWT.NONE);
        final ContextMenuItem reschemaTutorialMenuItem = new ContextMenuItem(menu2, SWT.NONE);

        aggregationTutorialMenuItem.setText("Aggregation");
        dataMaskingTutorialMenuItem.setText("Data Masking");
        migrationToSqlTutorialMenuItem.setText("Migration to SQL");
        migrationFromSqlTutorialMenuItem.setText("Migration from SQL");
        reschemaTutorialMenuItem.setText("Reschema");

        aggregationTutorialMenuItem.addListener(SWT.Selection, event -> Tutorial.AGGREGATION.createInAppTutorialTab(this.connection.getActiveFolder()));
        dataMaskingTutorialMenuItem.addListener(SWT.Selection, event -> Tutorial.DATA_MASKING.createInAppTutorialTab(this.connection.getActiveFolder()));
        migrationToSqlTutorialMenuItem.addListener(SWT.Selection, event -> Tutorial.MIGRATION_TO_SQL.createInAppTutorialTab(this.connection.getActiveFolder()));
        migrationFromSqlTutorialMenuItem.addListener(SWT.Selection, event -> Tutorial.MIGRATION_FROM_SQL.createInAppTutorialTab(this.connection.getActiveFolder()));
        reschemaTutorialMenuItem.addListener(SWT.Selection, event -> Tutorial.RESCHEMA.createInAppTutorialTab(this.connection.getActiveFolder()));
    }

    /**
     * Shared by the items that need a label, an icon and a shortcut binding; selection listeners
     * are added by the callers.
     */
    @NotNull
    private ContextMenuItem createItem(final Menu menu, final String name, final IconKey icon, final ActionId actionId) {
        final ContextMenuItem item = MenuFactory.addPlainItem(menu, name);
        item.setImage(IconManager.getIcon(icon));
        ShortcutSupport.bindWidgetShortcut(item, actionId, this.shortcutTable);
        return item;
    }

    /**
     * The helper builder fields below are replaced on each buildMenus and are null before the
     * first build.
     */
    private DatabaseMenuState databaseMenuState;

    private GridFsMenuBuilder tabMenuState;

    private ViewMenuBuilder viewMenu;

    private EditMenuBuilder sessionMenuState;

    private DocumentMenuState documentMenuState;
}
