/*
 * A tab that lists one collection's indexes in a five-column tree and lets the user add, edit,
 * view, drop, hide, copy and paste them from a toolbar, keyboard shortcuts or a right-click menu.
 * The constructor builds the header, toolbar, tree and status bar, fills the tree through
 * refreshIndexList from indexService.listIndexStats, and starts a field scan whose result reaches
 * schemaScanDone and feeds the editor dialogs. The shared field selectedIndex is set by mouse
 * events and refreshes; it drives updateButtonStates and is the target of every action. Create,
 * drop and hide work runs through TaskRunner with task and callback objects that receive this tab
 * and later call back into it, for example through buildIndex or onHideIndexError. createState
 * saves the tab into an IndexManagerTab2, and the restoring constructor rebuilds it without a
 * connection and then calls loadIndexState once the connection is back.
 */
package t3.eldanex.gui.index;

import com.mongodb.client.model.IndexOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;
import java.util.function.Consumer;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.index.fields.IndexEditorModel;
import t3.eldanex.gui.index2.Index;
import t3.eldanex.gui.index.model.IndexOperation;
import t3.eldanex.gui.index2.IndexContentProvider;
import t3.eldanex.gui.index2.IndexEntry;
import t3.eldanex.gui.index.validation.IndexValidation;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldLookup;
import app.utils.OperatingSystem;
import app.utils.QueryException;
import app.utils.Tab;
import app.utils.TabTitles;
import app.utils.CollectionTabKind;
import t3.utils.codec.DocumentConverter;
import t3.utils.schemascan.mongodb.MongoSchemaScanner;
import t3.utils.mongo.tasks.TaskRunner;
import app.utils.connman.Connection2;
import t3.utils.connman.version.ServerVersion;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.schema.SchemaScanner;
import t3.utils.schema.SchemaScanListener;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.ResultHandler;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.telemetry.TelemetryLogger;

/**
 * Tab that shows and manages the indexes of a collection.
 */
public final class IndexManagerTab extends ConnectionTabContent implements Tab, SchemaScanListener, ResultHandler {

    /**
     * Static, so one popup is shared by all instances; showContextMenu disposes the previous menu
     * before building the next one.
     */
    private static Menu contextMenu;
    /**
     * Added to every scanned schema document in schemaScanDone, so the editor dialogs always offer
     * the wildcard field next to the scanned ones.
     */
    public static final String ALL_FIELDS_LABEL = "$** (all fields)";
    /**
     * Passed to the field scan in loadIndexes as its last argument.
     */
    public static final int DEFAULT_SAMPLE_LIMIT = 100;
    final app.eldanex.gui.AppWindow appWindow = AppWindow.getInstance();
    final TabFolder parentContainer;
    Connection2 connection;
    final String databaseName;
    final String collectionName;
    /**
     * The index name the tab was opened for. It selects the tab color in getColor, is saved by
     * createState, and picks the collection-level color when blank.
     */
    private final String originalIndexName;
    /**
     * The index the actions work on. It is set by refreshIndexList when a row name matches and by
     * updateSelectionFromEvent; nothing in this class sets it back to null.
     */
    Index selectedIndex;
    private final BucketSelector collectionHeader;
    /**
     * True only when the server is at least 4.4. It gates the hide item and its help item in
     * updateButtonStates.
     */
    boolean hiddenIndexSupported;

    private ToolItem refreshItem;
    private ToolItem addItem;
    private ToolItem dropItem;
    private ToolItem editItem;
    private ToolItem detailsItem;
    private ToolItem hideItem;
    private ToolItem hideInfoItem;
    /**
     * Created only when the COPY_INDEX feature is on, so copyItem and pasteItem may be null and
     * are checked with isNullOrDisposed before use.
     */
    ToolItem copyItem;
    ToolItem pasteItem;
    /**
     * Replaced on each schemaScanDone. Editor dialogs get whatever document is current when they
     * open, which is an empty one before the first scan result arrives.
     */
    private Document2 schemaDocument = new Document2();
    /**
     * Scans the collection's fields for the editor dialogs. onAddIndex and onEditIndex open a
     * dialog only while it reports isActive().
     */
    private final SchemaScanner indexListLoader = new MongoSchemaScanner();

    /**
     * Cancelled by buildIndex once an index is built, if one has been set.
     */
    Timer refreshTimer;

    Tree indexTree;
    TreeViewer indexViewer;
    private final TreeColumnLayout columnLayout = new TreeColumnLayout();
    /**
     * Names of the expanded top-level rows. They are captured before setInput replaces the rows
     * with new Index objects and are matched by name afterwards.
     */
    private List<String> expandedIndexNames = new ArrayList<>();
    /**
     * Kept as one instance so that dispose removes the same listener object the constructor added
     * to the hub.
     */
    private final Consumer<IndexEvent> indexEventListener = this::onIndexEvent;
    final IndexService indexService = new IndexService();
    StatusBar statusBar;
    /**
     * Queried from indexService in the constructor when a connection exists, or read back from
     * saved state; here it is only written into createState.
     */
    private boolean isTimeSeries = false;
    private static final String TAB_NAME = "IndexManagerTab";

    /**
     * Calls initialize only after the constructor returns, when the controls and the first index
     * list are already in place.
     */
    public static IndexManagerTab create(Composite parentContainer, Connection2 connection, String databasename, String collectionName, String indexName) {
        IndexManagerTab tab = new IndexManagerTab(parentContainer, connection, databasename, collectionName, indexName);
        tab.initialize();
        return tab;
    }

    /**
     * Restores a tab from its saved state; the connection is recreated asynchronously.
     */
    public IndexManagerTab(IndexManagerTab2 state, TabContext context) {
        // Delegates with a null connection. During this call refreshHiddenSupport yields false,
        // refreshIndexList returns early and isTimeSeries is not queried; the real connection
        // arrives later in the callback below.
        this((Composite) context.get("parent"), null, (String) state.get("database"), (String) state.get("collection"), (String) state.get("originalIndexName"));
        beginRestore();

        this.expandedElements = (List<String>) state.get("expandedElements");
        this.selectedIndexName = (String) state.get("selectedIndex");
        // The saved value is unboxed, so a state without this key would throw a
        // NullPointerException; createState always writes it.
        this.isTimeSeries = (Boolean) state.get("isTimeSeriesCollection");
        // Lets reconnect() load the indexes later if the connection is still missing when it is
        // called.
        this.restoringState = true;
        // The callback does not use its argument. It rebuilds the connection from state in a
        // deferred runnable, hands it to the header, and only then loads indexes, because
        // loadIndexState needs a connection.
        restoreConnection(state, (Consumer<Connection2>) conn -> {
            getParent().redraw();
            deferRunnable(() -> {
                connection = connectFromState(state);
                collectionHeader.setConnection(connection);
                loadIndexState();
            });
        });
        // Titled once the restore has put the tab in its tab item.
        runLater(this::updateTabTitle);
    }

    /**
     * These initializers run inside the delegated constructor before the restoring constructor's
     * body. Their place after the constructor therefore does not reset the restored values.
     */
    private String selectedIndexName;
    private boolean restoringState = false;
    private List<String> expandedElements = new ArrayList<>();

    /**
     * Hidden support is refreshed first because refreshIndexList ends in updateButtonStates, which
     * reads it. The saved expansion is assigned only after the refresh, because refreshIndexList
     * calls saveExpandedIndexes, which overwrites expandedIndexNames with the current tree state.
     */
    private void loadIndexState() {
        refreshHiddenSupport();
        refreshIndexList(selectedIndexName); // will eventually set the selection
        loadIndexes(databaseName, collectionName);
        if (CollectionUtils.isNotEmpty(expandedElements)) {
            expandedIndexNames = expandedElements;
            // Expands the saved names against the index array held as the tree's data.
            restoreExpandedIndexes((Index[]) indexViewer.getTree().getData());
        }
        updatePasteEnabled();
    }

    /**
     * Creates a new index manager tab for the given collection.
     */
    public IndexManagerTab(Composite parentContainer, Connection2 connection, String databaseName, String collectionName, String indexName) {
        // The connection is null when the tab is being restored, so every later step here must
        // tolerate that.
        super(parentContainer, SWT.NONE, connection);
        this.parentContainer = (TabFolder) parentContainer;
        this.connection = connection;

        this.databaseName = databaseName;
        this.collectionName = collectionName;

        setLayout(LayoutFactory.create().build());
        Composite panel = new Composite(this, SWT.NONE);
        panel.setLayout(LayoutFactory.create().margins(8, 8, 5, 5).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        collectionHeader = BucketSelector.create(panel, connection, databaseName, collectionName, ScopeKind.COLLECTION, Optional.of("Indexes"));
        collectionHeader.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        UiThread.register(this);

        // Must run before refreshIndexList below, because the button states it triggers read
        // hiddenIndexSupported.
        refreshHiddenSupport();

        originalIndexName = indexName;

        // The scan starts before the tree exists. That is fine because schemaScanDone only
        // replaces schemaDocument and does not touch any widget.
        loadIndexes(databaseName, collectionName);
        createControls(this);

        if (connection != null) {
            isTimeSeries = indexService.isTimeSeries(connection, databaseName, collectionName);
        }
        // Selects the index the tab was opened for, if it is in the list.
        refreshIndexList(indexName);

        // Removed again in dispose.
        IndexEventHub.getInstance().addListener(indexEventListener);

        updatePasteEnabled();
    }

    /**
     * Neither branch compares the database or collection, so an event fired by any tab reaches
     * every open index tab, and each tab with a complete connection reacts. The refresh keeps the
     * current selection by name.
     */
    private void onIndexEvent(IndexEvent event) {
        if (IndexEvent.INDEX_COPIED.equals(event)) {
            if (null != connection && null != databaseName && null != collectionName) {
                updatePasteEnabled();
            }
        }
        if (IndexEvent.TIMESERIES_INDEX_MODIFIED.equals(event)) {
            if (null != connection && null != databaseName && null != collectionName) {
                refreshIndexList(null != selectedIndex ? selectedIndex.getName() : null);
            }
        }
    }

    /**
     * Does nothing when the paste item was never created because the feature is off, or when it is
     * disposed. Otherwise paste is enabled only when the navigator's current selection holds at
     * least one item.
     */
    final void updatePasteEnabled() {

        if (!UiThread.isNullOrDisposed(pasteItem)) {

            boolean z = false;
            if (null != appWindow.getNavigator().getCurrentSelection() && CollectionUtils.isNotEmpty(appWindow.getNavigator().getCurrentSelection().getItems())) {
                if (CollectionUtils.isNotEmpty(appWindow.getNavigator().getCurrentSelection().getItems())) {
                    z = true;
                }
                pasteItem.setEnabled(z);
            }
        }
    }

    /**
     * Hidden indexes need server 4.4, as the hide help text states. For example, a 4.2 server
     * gives false, and hide stays disabled even for a valid index.
     */
    private void refreshHiddenSupport() {
        if (connection != null) {
            this.hiddenIndexSupported = connection.isAtLeast(ServerVersion.of(4, 4));
        } else {
            this.hiddenIndexSupported = false;
        }
    }

    /**
     * The toolbar is created before the tree panel, which grabs the remaining space, and the
     * status bar ends up below it. The column names are read by position 0 to 4 in
     * createIndexTable, so the list order is the column order.
     */
    private void createControls(Composite container) {
        createToolbar(container);
        Composite panel = new Composite(container, SWT.NONE);
        panel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        panel.setLayout(LayoutFactory.create().margins(8, 8, 0, 8).build());
        List<String> columnNames = Arrays.asList("Name", "Type", "Properties", "Size", "Usage");
        createIndexTable(panel, columnNames);

        statusBar = new StatusBar(panel);
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public Color getColor() {

        // Without a connection there is no color table to ask.
        if (getConnection() == null) {
            return null; // nothing to do
        }

        // System collections are looked up under the "$System" group, all others under
        // "$Collections". For example, database test and collection users with no original index
        // give the key test, $Collections, users, Indexes.
        String collectionTypeName = Connection2.isSystemCollection(getDatabaseName(), getCollectionName()) ? "$System" : "$Collections";

        if (StringUtils.isBlank(originalIndexName)) {
            return getConnection().getColors().getColor(databaseName, collectionTypeName, collectionName, "Indexes");
        }

        return getConnection().getColors().getColor(databaseName, collectionTypeName, collectionName, "Indexes", originalIndexName);
    }

    /**
     * Drop, edit, details and hide start disabled and are enabled only by updateButtonStates once
     * exactly one row is selected. Copy and paste exist only with the COPY_INDEX feature.
     */
    private void createToolbar(Composite panel) {
        // toolbar
        Composite comp = new Composite(panel, SWT.NONE);
        comp.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        comp.setLayout(LayoutFactory.create().spacing(8, 5).build());

        ToolBar tb = WidgetFactory.TOOLBAR.createWidget(comp);
        tb.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // refresh item
        refreshItem = new ToolItem(tb, SWT.PUSH);
        refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
        ShortcutSupport.bindToolTipShortcut(refreshItem, "Refresh", ActionId.INDEX_REFRESH, "");
        refreshItem.addSelectionListener(new RefreshIndexesListener(this));

        new ToolItem(tb, SWT.SEPARATOR | SWT.VERTICAL);

        // add a new index
        addItem = new ToolItem(tb, SWT.PUSH);
        addItem.setImage(IconManager.getIcon(IconKey.Add));
        addItem.setText("Add index");
        addItem.setToolTipText("Add a new index");
        addItem.addSelectionListener(new AddIndexListener(this));

        // remove an index
        dropItem = new ToolItem(tb, SWT.PUSH | SWT.NO_FOCUS);
        dropItem.setImage(IconManager.getIcon(IconKey.Delete));
        dropItem.setText("Drop index");
        ShortcutSupport.bindToolTipShortcut(dropItem, "Drop the selected index", ActionId.INDEX_DROP, "");
        // Stays disabled until a row is selected; each action also disables its own item while it
        // runs.
        dropItem.setEnabled(false);
        dropItem.addSelectionListener(new DropIndexAction(this));

        // edit an index
        editItem = new ToolItem(tb, SWT.PUSH | SWT.NO_FOCUS);
        editItem.setImage(IconManager.getIcon(IconKey.Edit));
        editItem.setText("Edit index");
        editItem.setEnabled(false);
        ShortcutSupport.bindToolTipShortcut(editItem, "Edit the selected index", ActionId.INDEX_EDIT, "");
        editItem.addSelectionListener(new EditIndexAction(this));

        // view details
        detailsItem = new ToolItem(tb, SWT.PUSH | SWT.NO_FOCUS);
        detailsItem.setImage(IconManager.getIcon(IconKey.ViewDetails));
        detailsItem.setText("View details");
        detailsItem.setEnabled(false);
        ShortcutSupport.bindToolTipShortcut(detailsItem, "View the selected index details", ActionId.INDEX_VIEW_DETAILS, "");
        detailsItem.addSelectionListener(new ViewDetailsListener(this));

        hideItem = new ToolItem(tb, SWT.CHECK);
        hideItem.setImage(IconManager.getIcon(IconKey.HidePassword));
        hideItem.setText("Hide index");
        hideItem.setEnabled(false);
        hideItem.setToolTipText("Hide/Unhide the selected index");
        hideItem.addSelectionListener(new HideIndexAction(this));
        hideInfoItem = UiThread.createHelpItem(tb,
                "A hidden index is not visible to the query planner but it is kept updated.\n\nGood to evaluate the impact of dropping an index without actually dropping it. If the impact is negative, the index can be unhidden instead of having to recreate it.\n\nThe support of hidden index is from MongoDB 4.4.",
                300);
        hideInfoItem.setEnabled(false);

        // Without this feature copyItem and pasteItem stay null, and createActions binds no copy
        // or paste shortcuts.
        if (AppInfo.hasFeature(AppFeature.COPY_INDEX)) {

            new ToolItem(tb, SWT.SEPARATOR | SWT.VERTICAL);

            // copy selected index
            copyItem = new ToolItem(tb, SWT.PUSH | SWT.NO_FOCUS);
            copyItem.setImage(IconManager.getIcon(IconKey.Copy));
            copyItem.setText("Copy");
            ShortcutSupport.bindToolTipShortcut(copyItem, "Copy index", ActionId.INDEX_COPY, "");
            copyItem.addSelectionListener(new CopyIndexListener(this));

            // paste the index
            pasteItem = new ToolItem(tb, SWT.PUSH | SWT.NO_FOCUS);
            pasteItem.setImage(IconManager.getIcon(IconKey.Paste));
            pasteItem.setText("Paste");
            pasteItem.setEnabled(false);
            ShortcutSupport.bindToolTipShortcut(pasteItem, "Paste index", ActionId.INDEX_PASTE, "");
            pasteItem.addSelectionListener(new PasteIndexAction(this));
        }
    }

    /**
     * Acts only when the server now has an index of that name; otherwise nothing happens and no
     * status is shown. A saved failed configuration is discarded because the build succeeded.
     * Time-series collections fire a hub event so that every open tab, this one included,
     * refreshes through onIndexEvent; other collections refresh here and select the new index.
     */
    void buildIndex(Index index, IndexOperation e, String errorMessage) {

        if (indexService.hasIndex(connection, databaseName, collectionName, index.getName())) {
            IndexConfigStore.getInstance().delete(connection, databaseName, collectionName);
            CollectionTreeNode collection = appWindow.getMongoDbApp().findCollection(connection, databaseName, collectionName);
            // When the navigator has no node for this collection, the operation is not applied and
            // the list is refreshed directly.
            if (null != collection) {
                indexService.applyIndexOperation(collection, index.getIndexInfo(), e, errorMessage);
            }
            if (null != collection && collection.isTimeSeries()) {
                IndexEventHub.getInstance().fire(IndexEvent.TIMESERIES_INDEX_MODIFIED);
            } else {
                refreshIndexList(index.getName());
            }

            statusBar.setStatus("Index built successfully", IndexStatus.SUCCESS);

            if (null != refreshTimer) {
                refreshTimer.cancel();
            }
            // Stats refresh failures are only logged.
            connection.refreshStats(databaseName, collectionName, Connection2.isSystemCollection(databaseName, collectionName), (Consumer<Throwable>) Logger::error);
        }
    }

    /**
     * The refresh item is disabled while the list is rebuilt and re-enabled on every return path.
     * A null selection falls back to the currently selected name. An empty string does not fall
     * back and matches no row, and then selectedIndex keeps its old value. A null result from the
     * service leaves the tree unchanged.
     */
    public void refreshIndexList(String indexSelection) {

        if (this.isDisposed()) {
            return;
        }

        refreshItem.setEnabled(false);

        if (null == connection || null == databaseName || null == collectionName) {
            refreshItem.setEnabled(true);
            return;
        }

        if (indexSelection == null && null != selectedIndex) {
            indexSelection = selectedIndex.getName();
        }

        // get the list of indexes for our collection
        List<Index> indexes = indexService.listIndexStats(connection, databaseName, collectionName);
        if (UiThread.isNullOrDisposed(indexTree) || indexViewer == null || indexes == null) {
            refreshItem.setEnabled(true);
            return;
        }

        // Sum of the top-level index sizes as doubles. For example, indexes of 4096 and 8192 bytes
        // give a count of 2 and a total of 12288.0 in the status bar.
        Number totalSize = 0;
        Index[] indexArray = indexes.toArray(new Index[0]);
        // Expansion is saved before setInput replaces the rows and re-applied by name right after
        // it.
        saveExpandedIndexes();
        indexViewer.setInput(indexArray);
        restoreExpandedIndexes(indexArray);
        // The rows are read back after setInput, so they follow the comparator's current order,
        // and each row's data is an Index.
        for (TreeItem item : indexTree.getItems()) {
            Index index = (Index) item.getData();
            totalSize = totalSize.doubleValue() + index.getSize().doubleValue();
            if (index.getName().equals(indexSelection)) {
                indexTree.setSelection(item);
                selectedIndex = index;
            }
        }
        updateButtonStates();
        statusBar.update(indexTree.getItems().length, totalSize);
        statusBar.clearMessage();
        refreshItem.setEnabled(true);

    }

    /**
     * Only top-level Index rows are recorded; expanded detail rows of other types are skipped. The
     * list is rebuilt from scratch each time, so collapsed rows drop out.
     */
    final void saveExpandedIndexes() {
        expandedIndexNames = new ArrayList<>();
        for (Object element : indexViewer.getExpandedElements()) {
            if (element instanceof Index) {
                Index index = (Index) element;
                expandedIndexNames.add(index.getName());
            }
        }
    }

    /**
     * An empty name list leaves the tree as it is. Matching is by name because the given array
     * holds new Index objects.
     */
    private void restoreExpandedIndexes(Index[] indexes) {
        if (CollectionUtils.isEmpty(expandedIndexNames)) {
            return;
        }
        List<Index> indexesToExpand = new ArrayList<>();
        for (Index index : indexes) {
            if (expandedIndexNames.contains(index.getName())) {
                indexesToExpand.add(index);
            }
        }
        indexViewer.setExpandedElements(indexesToExpand.toArray());
        indexViewer.refresh();
    }

    /**
     * Acts only for a restored tab that still has no connection; it takes the inherited connection
     * and runs the same load as the restore callback.
     */
    public void reconnect() {
        if (null == connection && restoringState) {
            connection = getConnection();
            loadIndexState();
        }
    }

    /**
     * The add item is disabled while the asynchronous work runs and re-enabled on each exit,
     * cancel included. A stored configuration exists only after a failed creation saved it, and it
     * is deleted whichever way the user answers. Choice -1 means the dialog was closed, 0 reopens
     * the stored index for editing, and 1 starts from an empty index.
     */
    public void onAddIndex() {
        addItem.setEnabled(false);
        TelemetryLogger.INSTANCE.logIndexAdd();
        UiThread.runAsync(() -> {

            statusBar.clearMessage();
            Index index = new Index();
            Index configured = IndexConfigStore.getInstance().load(connection, databaseName, collectionName);
            boolean mustReEdit = false;

            if (null != configured) {
                int choice = MessageDialogs.open(this.getShell(), //
                        "Unsuccessful index creation was detected", //
                        "MongoDB did not create the last index you were working on. Do you want to continue working on that index?", //
                        5, //
                        new String[]{"Yes, continue", "No, create new index"}, 0);

                if (choice == -1) { // cancel
                    addItem.setEnabled(true);
                    return;
                }

                if (choice == 0) { // edit last created index
                    mustReEdit = true;
                    index = configured;
                    IndexConfigStore.getInstance().delete(connection, databaseName, collectionName);

                } else if (choice == 1) { // create a new index
                    IndexConfigStore.getInstance().delete(connection, databaseName, collectionName);
                }
            }

            // If the field scanner is not active, no dialog opens and the add item is simply
            // re-enabled.
            if (indexListLoader.isActive()) {
                IndexEditorDialog idp = new IndexEditorDialog(getShell(), //
                        index, new IndexEditorModel(true, false, connection.getServerVersion(), schemaDocument, "", mustReEdit), //
                        this::onIndexDialogResult, null);
                idp.open();
            }
            addItem.setEnabled(true);
        });
    }

    /**
     * An invalid or missing selection returns with the edit item still disabled, until
     * updateButtonStates enables it again. The dialog receives onHideIndex, so it can toggle the
     * hidden flag, and it reports through onIndexDialogResult.
     */
    public void onEditIndex() {
        editItem.setEnabled(false);

        if (IndexValidation.isInvalid(selectedIndex)) {
            return;
        }

        if (null == selectedIndex) {
            return;
        }

        TelemetryLogger.INSTANCE.logIndexModify();
        statusBar.clearMessage();

        UiThread.runAsync(() -> {
            if (indexListLoader.isActive()) {
                IndexEditorDialog idp = new IndexEditorDialog(getShell(), selectedIndex, new IndexEditorModel(false, false, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false), this::onIndexDialogResult, this::onHideIndex);
                idp.open();
            }
            editItem.setEnabled(true);
        });
    }

    /**
     * Also reached by double-click. Without a selection the details item stays disabled. The index
     * type must not be null, because it is compared with "Clustered" to set the model's last flag.
     */
    public void onViewDetails() {
        detailsItem.setEnabled(false);
        TelemetryLogger.INSTANCE.logIndexOpen();
        statusBar.clearMessage();
        if (null != selectedIndex) {
            IndexEditorDialog idp = new IndexEditorDialog(getShell(), selectedIndex, new IndexEditorModel(false, true, connection.getServerVersion(), schemaDocument, selectedIndex.getName(), false, selectedIndex.getType().equals("Clustered")), null, null);
            idp.open();
            detailsItem.setEnabled(true);
        }
    }

    /**
     * The feature check takes the shell, so it can inform the user when the feature is not
     * allowed. The navigator gets the current index names of this collection together with the
     * target.
     */
    final void onPasteIndex() {

        if (!AppInfo.isAllowed(this.getShell(), AppFeature.COPY_INDEX)) {
            return;
        }

        List<String> names = indexService.listIndexNames(connection, databaseName, collectionName);
        appWindow.getNavigator().pasteIndexes(connection, databaseName, collectionName, names);
    }

    /**
     * Mirrors the toolbar as keyboard shortcuts; copy and paste are bound only with the feature.
     * Refresh passes the selected name so that the same row stays selected after the reload.
     */
    protected ShortcutTable createActions() {
        ShortcutTable g = new ShortcutTable();
        g.bindCommand(ActionId.INDEX_EDIT).setAction(this::onEditIndex);
        g.bindCommand(ActionId.INDEX_DROP).setAction(this::onDropIndex);
        g.bindCommand(ActionId.INDEX_VIEW_DETAILS).setAction(this::onViewDetails);
        if (AppInfo.hasFeature(AppFeature.COPY_INDEX)) {
            g.bindCommand(ActionId.INDEX_COPY).setAction(this::onCopyIndex);
            g.bindCommand(ActionId.INDEX_PASTE).setAction(this::onPasteIndex);
        }
        g.bindCommand(ActionId.INDEX_REFRESH).setAction(() -> refreshIndexList(null != selectedIndex ? selectedIndex.getName() : ""));
        return g;
    }

    /**
     * The tree sits alone in its own composite because the TreeColumnLayout set on that composite
     * sizes the tree's columns.
     */
    private void createIndexTable(Composite panel, List<String> columnNames) {

        Composite composite = new Composite(panel, SWT.BORDER);
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // create the tree viewer
        indexTree = WidgetFactory.TREE.createWidget(composite);
        // Grid lines are turned off on Windows only.
        if (OperatingSystem.isWindows()) {
            indexTree.setLinesVisible(false);
        }
        indexTree.addSelectionListener(new IndexTreeSelectionAdapter(this));

        // to deal with context menu
        indexTree.addListener(SWT.MouseDown, e -> { //

            // right click updates the selection and opens the context menu
            if (e.button == 3) {
                updateSelectionFromEvent(e);
                showContextMenu();
            }
        });

        indexTree.addListener(SWT.MouseDoubleClick, e -> {
            updateSelectionFromEvent(e);
            onViewDetails();
        });

// --- JFace's viewer -----------------------
        // create the columns
        TreeColumn indexNameColumn = new TreeColumn(indexTree, SWT.NONE);
        indexNameColumn.setText(columnNames.get(0));
        indexNameColumn.addSelectionListener(new ColumnSortListener(this, indexNameColumn));

        TreeColumn indexTypeColumn = new TreeColumn(indexTree, SWT.NONE);
        indexTypeColumn.setText(columnNames.get(1));
        indexTypeColumn.addSelectionListener(new ColumnSortListener(this, indexTypeColumn));

        TreeColumn indexPropertiesColumn = new TreeColumn(indexTree, SWT.NONE);
        indexPropertiesColumn.setText(columnNames.get(2));
        indexPropertiesColumn.addSelectionListener(new ColumnSortListener(this, indexPropertiesColumn));

        TreeColumn indexSizeColumn = new TreeColumn(indexTree, SWT.NONE);
        indexSizeColumn.setText(columnNames.get(3));
        indexSizeColumn.addSelectionListener(new ColumnSortListener(this, indexSizeColumn));

        TreeColumn indexDiffStatusColumn = new TreeColumn(indexTree, SWT.NONE);
        indexDiffStatusColumn.setText(columnNames.get(4));
        indexDiffStatusColumn.addSelectionListener(new ColumnSortListener(this, indexDiffStatusColumn));

        // create the column viewer

        indexViewer = new TreeViewer(indexTree); // JFace TreeViewer
        indexViewer.setAutoExpandLevel(0);
        indexViewer.addTreeListener(new IndexTreeListener(this));

        // Name column
        TreeViewerColumn indexNameViewerColumn = new TreeViewerColumn(indexViewer, indexNameColumn);
        indexNameViewerColumn.setLabelProvider(new NameColumnLabelProvider(this));

        // type column
        TreeViewerColumn indexTypeViewColumn = new TreeViewerColumn(indexViewer, indexTypeColumn);
        indexTypeViewColumn.setLabelProvider(new TypeColumnLabelProvider(this));

        // properties column
        TreeViewerColumn indexPropertiesViewColumn = new TreeViewerColumn(indexViewer, indexPropertiesColumn);
        indexPropertiesViewColumn.setLabelProvider(new PropertiesColumnLabelProvider(this));

        // size column
        TreeViewerColumn indexSizeViewColumn = new TreeViewerColumn(indexViewer, indexSizeColumn);
        indexSizeViewColumn.setLabelProvider(new SizeColumnLabelProvider(this));

        // usage column
        TreeViewerColumn indexUsageColumn = new TreeViewerColumn(indexViewer, indexDiffStatusColumn);
        ColumnViewerToolTipSupport.enableFor(indexUsageColumn.getViewer());
        indexUsageColumn.setLabelProvider(new UsageColumnLabelProvider(this));

        // Equal weights, so each of the five columns gets one fifth of the width.
        columnLayout.setColumnData(indexNameColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(indexTypeColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(indexPropertiesColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(indexSizeColumn, new ColumnWeightData(30));
        columnLayout.setColumnData(indexDiffStatusColumn, new ColumnWeightData(30));
        composite.setLayout(columnLayout);

        indexViewer.setContentProvider(new IndexContentProvider());
        // The comparator is given all five columns so it can tell which one the tree reports as
        // the sort column.
        IndexTreeComparator indexTreeComparator = new IndexTreeComparator(this, //
                indexNameColumn, indexTypeColumn, indexPropertiesColumn, indexSizeColumn, indexDiffStatusColumn);
        indexViewer.setComparator(indexTreeComparator);

        ShortcutListeners.attachToControl(indexTree, createActions());
    }

    /**
     * A new column starts ascending, and clicking the same column again flips the direction. For
     * example, clicking Size gives UP, a second click gives DOWN and a third gives UP. refresh()
     * re-sorts the rows through the comparator.
     */
    public void toggleSortColumn(TreeColumn sortColumn) {

        if (indexTree.getSortColumn() != sortColumn) {
            indexTree.setSortColumn(sortColumn);
            indexTree.setSortDirection(SWT.UP);
        } else if (indexTree.getSortDirection() == SWT.UP) {
            indexTree.setSortDirection(SWT.DOWN);
        } else {
            indexTree.setSortDirection(SWT.UP);
        }
        indexViewer.refresh();
    }

    /**
     * Without a connection, as during a restore, the batch size comes from the application
     * defaults. The result arrives asynchronously in schemaScanDone because this tab is passed as
     * the listener. The parameters shadow the fields of the same name.
     */
    public void loadIndexes(String databaseName, String collectionName) {
        int batchSize;
        if (connection!=null) {
            batchSize = connection.getQueryOptions().getBatchSize();
        } else {
            batchSize = AppSettings.getDefault().getBatchSize();
        }
        indexListLoader.scanFields(connection, databaseName, collectionName, batchSize, false, this, DEFAULT_SAMPLE_LIMIT);
    }

    /**
     * Acts only with exactly one selected row and an item in the event. A detail row maps to its
     * parent Index, and otherwise selectedIndex keeps its previous value.
     */
    private void updateSelectionFromEvent(Event event) {

        if (indexTree.getSelection().length == 1 && null != event.item) {
            TreeItem ti = (TreeItem) event.item;
            if (null == ti.getParentItem()) { // user clicked on top-level item
                selectedIndex = (Index) ti.getData();
            } else if (null != ti.getParentItem()) { // user clicked on detail -> get parent
                selectedIndex = (Index) ti.getParentItem().getData();
            }
        }
        if (null != selectedIndex) {
            updateButtonStates();
        }
    }

    /**
     * The disposal check runs before the update is posted to the UI thread. The ready flag is not
     * used; every result replaces the current document.
     */
    @Override
    public void schemaScanDone(Document2 schemaDocument, boolean ready) {
        if (this.isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            schemaDocument.addField(new DocumentField(IndexManagerTab.ALL_FIELDS_LABEL, FieldType.ALL_TEXT_FIELDS));
            this.schemaDocument = schemaDocument;
        });
    }

    /**
     * With exactly one selected index, actions that change it are allowed only when it is valid,
     * and hide also needs server support. The hide check mark mirrors the index's hidden flag. In
     * any other case only add stays enabled. The widget state is saved after every update.
     */
    final void updateButtonStates() {

        if (indexTree.getSelection().length == 1 && null != selectedIndex) {
            boolean invalid = IndexValidation.isInvalid(selectedIndex);

            addItem.setEnabled(true);
            dropItem.setEnabled(!invalid);
            detailsItem.setEnabled(true);
            editItem.setEnabled(!invalid);
            hideItem.setEnabled(hiddenIndexSupported && !invalid);
            hideInfoItem.setEnabled(hiddenIndexSupported && !invalid);
            hideItem.setSelection(null != selectedIndex && selectedIndex.getIndexInfo().isHidden());

            if (!UiThread.isNullOrDisposed(copyItem)) {
                copyItem.setEnabled(!invalid);
            }

        } else {
            addItem.setEnabled(true);
            dropItem.setEnabled(false);
            detailsItem.setEnabled(false);
            editItem.setEnabled(false);
            hideItem.setEnabled(false);
            hideItem.setSelection(false);
            hideInfoItem.setEnabled(false);

            if (!UiThread.isNullOrDisposed(copyItem)) {
                copyItem.setEnabled(false);
            }
        }

        saveWidgetState();

    }

    /**
     * The drop item is disabled first; with no selection it stays disabled. Only button 0, "Drop
     * Index", proceeds, and any other answer, closing the dialog included, re-enables the item.
     * The matching row only loses its child rows here; the row itself goes when the task's
     * callback refreshes.
     */
    public void onDropIndex() {

        dropItem.setEnabled(false);
        TelemetryLogger.INSTANCE.logIndexDrop();

        if (selectedIndex == null) {
            return;
        }

        statusBar.clearMessage();

        UiThread.runAsync(() -> {

            int r = MessageDialogs.open(parentContainer.getShell(), "Drop Index", //
                    "Drop index " + selectedIndex.getName() + " ?\n\nThis operation cannot be undone.", //
                    3, new String[]{"&Drop Index", "&Cancel"}, 0);

            if (r != 0) { // not OK -> we return
                dropItem.setEnabled(true);
                return;
            }

            // remove from the UI
            for (TreeItem ti : indexTree.getItems()) {
                if (((Index) ti.getData()).equals(selectedIndex)) {
                    ti.removeAll();
                    indexTree.redraw();
                }
            }

            // do the drop
            TaskRunner.run(new DropIndexTask(this), null, new DropIndexCallback(this));
        });
    }

    /**
     * Runs after a failed operation. The navigator view is refreshed, the index is stored so the
     * next onAddIndex offers it again, and the error is shown. A disposed tab does nothing.
     */
    void onHideIndexError(Throwable r, Index i) {

        if (this.isDisposed()) {
            return;
        }

        // keep the failed index so that it can be edited again on the next "Add index"
        CollectionTreeNode collection = appWindow.getMongoDbApp().findCollection(connection, databaseName, collectionName);
        indexService.refreshCollectionView(collection);
        IndexConfigStore.getInstance().save(i, connection, databaseName, collectionName);
        MessageDialogs.showError(this.getShell(), "Index creation error", r);
    }

    /**
     * The entry's label is the index name before editing and its flag marks an edit, and both are
     * passed on to the task and its callback. A null index means there is nothing to create.
     */
    private void onIndexDialogResult(IndexEntry b) {
        Index i = b.getIndex();
        String previousIndexName = b.getLabel();
        boolean isEdit = b.isFlagged();

        if (null == i) {
            return;
        }
        Document d = DocumentConverter.toDocument(i.getIndexInfo().getDefinition());
        IndexOptions df = null;
        // If the options cannot be read, the error is shown and no index is created.
        try {
            df = i.getIndexInfo().getIndexOptions();
        } catch (QueryException e) {
            MessageDialogs.showError(this.getShell(), "Index creation error", e);
            return;
        }
        // When the options carry no name, one is derived from the key document, and that name is
        // then passed to the task and callback.
        if (null != df && null == df.getName()) {
            df.name(FieldLookup.indexNameFor(d));
        }
        String newIndexName = df.getName();
        TaskRunner.run(new IndexCreateTask(this, isEdit, previousIndexName, newIndexName, d, df), null, new CreateIndexCallback(this, i, newIndexName, isEdit, previousIndexName));
    }

    /**
     * Invalid indexes are not copied. The hub event reaches every open tab, this one included, so
     * each one re-evaluates its paste item.
     */
    final void onCopyIndex() {

        if (!AppInfo.isAllowed(this.getShell(), AppFeature.COPY_INDEX)) {
            return;
        }

        if (IndexValidation.isInvalid(selectedIndex)) {
            return;
        }

        appWindow.getNavigator().copyIndex(connection, databaseName, collectionName, selectedIndex.getName());
        IndexEventHub.getInstance().fire(IndexEvent.INDEX_COPIED);
    }

    /**
     * The hide item is disabled first and stays disabled when no index is given. The target state
     * is the inverse of the current one, so calling this on a hidden index unhides it.
     */
    void onHideIndex(Index i) {
        hideItem.setEnabled(false);

        if (null == i) {
            return;
        }

        boolean hidden = !i.getIndexInfo().isHidden();
        // record analytics
        if (hidden) {
            TelemetryLogger.INSTANCE.logIndexHide();
        } else {
            TelemetryLogger.INSTANCE.logIndexUnHide();
        }

        // do the work
        TaskRunner.run(new SetIndexHiddenTask(this, i, hidden), null, new HideIndexCallback(this, i));

    }

    /**
     * Each right-click disposes the previous shared menu and builds a fresh one.
     */
    private void showContextMenu() {
        setFocus();
        if (!UiThread.isNullOrDisposed(contextMenu)) {
            contextMenu.dispose();
        }
        contextMenu = buildContextMenu();
    }

    /**
     * The menu is disposed with the tree, installed as the tree's menu, filled by its listener and
     * shown at once.
     */
    public Menu buildContextMenu() {
        Menu contextMenu = new Menu(indexTree.getShell(), SWT.POP_UP);
        indexTree.addDisposeListener((DisposeEvent event) -> contextMenu.dispose());
        indexTree.setMenu(contextMenu);
        contextMenu.addMenuListener(new ContextMenuListener(this, contextMenu));
        contextMenu.setVisible(true);
        return contextMenu;
    }

    /**
     * Adapts a plain Runnable to a menu item; the selection event is ignored.
     */
    final ContextMenuItem createMenuItem(Menu menu, String s, Runnable action) {
        return ContextMenuItem.create(s, menu, event -> action.run());
    }

    @Override
    public boolean canClose() {
        return false;
    }

    /**
     * The listener is removed first, so the hub no longer calls into the disposed tab.
     */
    @Override
    public void dispose() {
        IndexEventHub.getInstance().removeListener(indexEventListener);
        super.dispose();
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * The title is built from the connection's database and collection titles. The restoring
     * constructor schedules this call for later.
     */
    @Override
    public void updateTabTitle() {
        TabTitles.update(getTabItem(), //
                CollectionTabKind.INDEX_MANAGER, //
                Connection2.databaseTitle(getConnection(), databaseName), //
                Connection2.collectionTitle(getConnection(), databaseName, collectionName));
    }

    /**
     * Nothing is refreshed when the connection check fails; otherwise the default refresh runs and
     * the navigator is moved to this collection.
     */
    @Override
    public void onRefresh() {
        if (!checkConnection()) {
            return;
        }
        Tab.super.onRefresh();
        appWindow.selectConnectionPath(getConnection(), getDatabaseName(), getCollectionName());
    }

    /**
     * The keys must match those read by the restoring constructor. A null original name is saved
     * as "", and the selection falls back to it; for example, with no selection and no original
     * name both keys hold "". The expanded names are those captured at the last refresh, not read
     * from the tree now.
     */
    public final IndexManagerTab2 createState() {
        IndexManagerTab2 state = new IndexManagerTab2();
        saveBaseState(state);
        String s = null != originalIndexName ? originalIndexName : "";
        state.put("database", databaseName);
        state.put("collection", collectionName);
        state.put("originalIndexName", s);
        state.put("selectedIndex", null != selectedIndex ? selectedIndex.getName() : s);
        state.put("expandedElements", (null != expandedIndexNames ? expandedIndexNames : Collections.emptyList()));
        state.put("isTimeSeriesCollection", isTimeSeries);
        saveHeaderState(state);
        return state;
    }

    /**
     * Lets the collection header's widget state be restored with the tab.
     */
    private void saveHeaderState(IndexManagerTab2 state) {
        state.saveWidget(collectionHeader);
    }

    /**
     * Builds a new state object on each call.
     */
    @Override
    public AbstractQueryBuilder getState() {
        return createState();
    }
}
