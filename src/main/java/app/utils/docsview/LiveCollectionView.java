/*
 * Shows documents from a live query, one page at a time. A caller hands in a PageRequest through
 * loadSource, loadPage schedules the query task, and showResult records the loaded range, the
 * total and the timing when results arrive. moveToRange either redisplays what is already loaded,
 * runs a new page query or fetches only the missing part of a range. updateItemStates enables the
 * toolbar items once a page has loaded. exportDocuments builds an export wizard from the current
 * query, selection and cursor. Only one operation may run at a time: loadPage and moveToRange
 * refuse while operationRunning is set.
 */
package app.utils.docsview;

import java.time.Duration;
import java.time.LocalDateTime;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.docsview.DocumentSelection;
import app.utils.FieldLookup;
import app.utils.AppInfo;
import app.utils.QueryLabels;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import app.utils.DocumentsFetchTask;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager2;
import t3.utils.content.ContentProvider;
import t3.utils.document.DocumentHandle;
import t3.utils.jsoneditor.JsonInputDialog;
import t3.utils.jsoneditor.ScriptText;
import t3.utils.export.node.AggregateQuerySource;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ExportCellsSource;
import t3.utils.export.node.ExportDocumentsSource;
import t3.utils.export.node.FindQuerySource;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.export.wizard.model.config.ExportConfigurations;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;
import t3.utils.code.editor.CodeFormatter;
import t3.utils.timing.ElapsedTimeUpdater;
import t3.utils.timing.TimingDisplay;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.view.ContainerView;

/**
 * A document viewer that queries data from a live (active) data source.
 */
public class LiveCollectionView extends FeatureGatedView implements SavableTab, DocumentsViewListener {

    /**
     * The request that all paging runs. It is null until loadSource is called, and loadPage does
     * nothing while it is null.
     */
    private PageRequest dataSource = null;
    /**
     * When set, export uses this request instead of dataSource; paging always uses dataSource.
     */
    private PageRequest overrideSource = null;
    /**
     * Formatted text of the selected query, returned by getJson. It is reformatted on each
     * non-null selection.
     */
    private String json = "{}";
    /**
     * Control to focus after the next selection change. It is cleared once used, so it takes
     * effect only once per call to setFocusTarget.
     */
    private Control focusTarget = null;
    /**
     * Controls whether the Export Documents context menu item is added; off until
     * setExportEnabled(true).
     */
    private boolean exportEnabled = false;

    protected ConnectionManager2 connectionManager;

    // action bar
    private ToolItem lastPageItem;
    protected ToolItem actionItem;
    private ToolItem addDocumentItem;
    private ToolItem viewDocumentItem;
    private ToolItem editDocumentItem;
    private ToolItem updateDialogItem;
    private ToolItem deleteDialogItem;
    private ToolItem searchItem;

    private CodeFormatter jsonFormatter;

    /** Runs the page queries; the view asks it for no copy operations, so it has no exporter. */
    private final DocsViewControllerMongo documentsLoader = new DocsViewControllerMongo(null);
    /**
     * Start and size of the documents last loaded. moveToRange and reloadPage use it to decide
     * whether a range can be shown without a new query.
     */
    private final LoadedRange loadedRange = new LoadedRange();
    private final DocumentDisplay documentDisplay = new DocumentDisplay(this);
    private TimingDisplay timingDisplay;
    private ElapsedTimeUpdater elapsedTimer;

    private static final String VIEW_ID = "LiveCollectionView";

    @SuppressWarnings("boxing")
    public LiveCollectionView(Composite parent, QueryType queryType, ContainerView containerView, 
    		Connection2 connection, ViewType viewType, AppFeature feature) {
        super(parent, SWT.NONE, containerView, feature);

        setConnection(connection);
        // The page size comes from the connection's config when there is a connection, else from
        // the application settings. The same value is the step reloadPage rounds to.
        defaultPageSize = connection == null ? AppSettings.getInstance().getPageSize() : connection.getConfig().getPageSize();
        pageSize = defaultPageSize;
        containerContext = containerView.getContext();
        connectionManager = containerView.getConnectionManager();

        int maxSize = AppSettings.getInstance().getMaxFormatWidth();
        jsonFormatter = new CodeFormatter(maxSize);

        setLayout(LayoutFactory.create().build());

        // Controls and the toolbar must exist before the view stack is built, and listeners are
        // registered only after the stack exists, since they attach to its widgets.
        initControls(this);
        // Create toolbar
        createToolBar();

        // create view stack
        viewStack = new DocumentViewStack(this, queryType, this, pairOptions);
        viewStack.setLayoutData(GridDataBuilder.create().align(4, 4).span(1, 1).grab(true, true).build());
        viewStack.init(true, true, false, viewType, AppSettings.getInstance().getDisplayOptions());
        viewStack.setHandler(documentHandler);

        registerControlListeners(this);

        if (viewType != ViewType.TREE_VIEW)
            registerTableListeners(this);

        setViewType(viewType);

        initViewState();

        registerViewListeners(this);
    }

    @Override
    protected void createToolItems() {
        super.createToolItems();
        // A spacer separates the inherited paging items from the last-page button. The button
        // starts disabled; updateItemStates enables it when the view is not on the last page.
        pagingItems.add(UiThread.createSpacer(pagingToolBar, 4));

        lastPageItem = new ToolItem(pagingToolBar, SWT.PUSH);
        lastPageItem.setImage(IconManager.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        lastPageItem.setEnabled(false);
    }

    protected void createToolBar() {

        toolBarArea.setLayout(GridLayouts.columns(2));
        UiThread.applyLayoutData(toolBarArea,
                GridDataBuilder.createCompact().hint(8, 16).align(SWT.FILL, SWT.CENTER).grab(false, false).build());

        ToolBar toolBar1 = WidgetFactory.TOOL_BAR.create(toolBarArea);
        toolBar1.setLayoutData(GridDataBuilder.create().align(4,
        		16777216).grab(false, false).build());
        // createGridViewItem may return null, and then no listener is attached.
        ToolItem gridViewItem = createGridViewItem(toolBar1);
        if (gridViewItem != null) {
        	gridViewItem.addSelectionListener(new OwnerSelectionAdapter(this));
        }

        // This and the other document items start disabled. updateItemStates enables them once a
        // result has been shown.
        addDocumentItem = new ToolItem(toolBar1, SWT.PUSH);
        addDocumentItem.setImage(IconManager.getIcon(IconKey.DocumentAdd));
        ShortcutSupport.setToolTipShortcut(addDocumentItem, "Add Document",
                ActionId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT);
        addDocumentItem.addSelectionListener(new ResetAndReloadListener(this));
        addDocumentItem.setEnabled(false);

        viewDocumentItem = new ToolItem(toolBar1, SWT.PUSH);
        viewDocumentItem.setImage(IconManager.getIcon(IconKey.DocumentView));
        ShortcutSupport.setToolTipShortcut(viewDocumentItem, "View Document",
                ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);
        viewDocumentItem.addSelectionListener(new ShowDetailsSelectionListener(this));
        viewDocumentItem.setEnabled(false);

        editDocumentItem = new ToolItem(toolBar1, SWT.PUSH);
        editDocumentItem.setImage(IconManager.getIcon(IconKey.DocumentEdit));
        ShortcutSupport.setToolTipShortcut(editDocumentItem, "Edit Document",
                ActionId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
        editDocumentItem.addSelectionListener(new EditSelectionListener(this));
        editDocumentItem.setEnabled(false);

        updateDialogItem = new ToolItem(toolBar1, SWT.PUSH);
        updateDialogItem.setImage(IconManager.getIcon(IconKey.ShowUpdateDialog));
        ShortcutSupport.setToolTipShortcut(updateDialogItem, "Show update dialog",
                ActionId.MAIN_MENU_COLLECTION_UPDATE_DIALOG);
        updateDialogItem.addSelectionListener(new UpdateDialogListener(this));
        updateDialogItem.setEnabled(false);

        deleteDialogItem = new ToolItem(toolBar1, SWT.PUSH);
        deleteDialogItem.setImage(IconManager.getIcon(IconKey.ShowRemoveDialog));
        ShortcutSupport.setToolTipShortcut(deleteDialogItem, "Show delete dialog",
                ActionId.MAIN_MENU_COLLECTION_REMOVE_DIALOG);
        deleteDialogItem.addSelectionListener(new DeleteDialogListener(this));
        deleteDialogItem.setEnabled(false);

        registerWriteItems(addDocumentItem, deleteDialogItem, editDocumentItem, updateDialogItem);

        searchItem = createSearchItem(toolBar1);

        // The timing display spans both columns of the area's grid, so it sits on its own row
        // below the toolbar.
        timingDisplay = new TimingDisplay(toolBarArea);
        timingDisplay.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).span(2, 1).build());
    }

    /**
     * Called externally once the {@link PageRequest} has been built, this method executes the
     * query and loads the data in the view.
     */
    public void loadSource(Connection2 connection, PageRequest src) {
        // Without an override, export and paging use the same request.
        loadSourceWithOverride(connection, src, null);
    }

    public void loadSourceWithOverride(Connection2 connection, PageRequest src, PageRequest srcOverride) {
        setConnection(connection);

        dataSource = src;
        overrideSource = srcOverride;
        // The database and collection names are taken from the request, so export and labels refer
        // to it. Loading then restarts at position 0 with the current page size.
        databaseName = src.getDatabaseName();
        collectionName = src.getCollectionName();
        // set view to positon 0, with the page size chosen
        loadPage(pageSize, 0);
    }

    @Override
    public void updateItemStates() {
        super.updateItemStates();

        // Each item is skipped if disposed, so updates that arrive after the widgets are gone do
        // nothing.
        if (UiThread.isDisposed(lastPageItem) == false) {
            lastPageItem.setEnabled(!isOnLastPage());
        }
        if (UiThread.isDisposed(addDocumentItem) == false) {
            // The document items are enabled here whatever the selection or lock state; the
            // read-only lock is updated separately at the end.
            addDocumentItem.setEnabled(true);
        }
        if (UiThread.isDisposed(viewDocumentItem) == false) {
            viewDocumentItem.setEnabled(true);
        }
        if (UiThread.isDisposed(editDocumentItem) == false) {
            editDocumentItem.setEnabled(true);
        }
        if (UiThread.isDisposed(updateDialogItem) == false) {
            updateDialogItem.setEnabled(true);
        }
        if (UiThread.isDisposed(deleteDialogItem) == false) {
            deleteDialogItem.setEnabled(true);
        }
        if (UiThread.isDisposed(searchItem) == false) {
            // In tree and table views, search depends on its feature; any other view type always
            // allows it.
            if (viewStack.isTreeView()) {
                searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TREE_VIEW_SEARCH));
            } else if (viewStack.isTableView()) {
                searchItem.setEnabled(AppInfo.hasFeature(AppFeature.TABLE_VIEW_SEARCH));
            } else {
                searchItem.setEnabled(true);
            }
        }
        if (UiThread.isDisposed(readOnlyLockItem) == false) {
            updateReadOnlyLock(isReadOnly());
        }
    }

    @Override
    public void applyEnabled(boolean enabled) {
        super.applyEnabled(enabled);
        if (UiThread.isDisposed(lastPageItem) == false) {
            // The last-page button stays disabled on the last page even when everything else is
            // enabled.
            lastPageItem.setEnabled(enabled && !isOnLastPage());
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public void loadPage(int pageSize, int start) {

        // Returns silently when the shell does not permit the feature, leaving the view unchanged.
        // Before the first Run there is no query to page: the page size chosen waits for it.
        if (!isShellFeatureAllowed() || dataSource == null)
            return;

        // A second request while one runs is refused with a message, not queued.
        if (operationRunning) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // notify other views to stop
        stopRelatedViews();

        try {
            // set total documents to zero and disable paging buttons
            resetTotal();
            applyEnabled(false); // disable all widgets
            if (timingDisplay.isDisposed() == false) {
                timingDisplay.setDuration(Duration.ZERO, false);
                LocalDateTime now = LocalDateTime.now();
                timingDisplay.setTimestamp(now); // set timestamp
                // showResult stops the elapsed timer. The dispose listener stops it if the view
                // closes first. Each page load adds another such listener.
                elapsedTimer = ElapsedTimeUpdater.start(timingDisplay, now);
                addDisposeListener(disposeEvent -> ElapsedTimeUpdater.stop(elapsedTimer));
            }

            // create and schedule job
            this.pageSize = pageSize;
            // pageSize is stored before the task is scheduled, so showResult compares the returned
            // count with the size that was asked for.
            scheduleTask(documentsLoader.resumeQuery(getConnection(), dataSource, pageSize, start, this));

            onLoadStarted();
        } catch (Exception e) {
            // On failure the timer is stopped and the widgets are re-enabled, so the view stays
            // usable. The progress display and the requested flags are left as they were.
            if (elapsedTimer != null) {
                ElapsedTimeUpdater.stop(elapsedTimer);
            }
            applyEnabled(true);
            MessageDialogs.showError(
                    getShell(),
                    "Retrieve Documents",
                    "Couldn't retrieve documents"
                    ,
                    e);
            return;
        }
        showProgress("Reading documents", false, false); // start to read

        // after the first page is loaded bottom bottom bar is displayed
        bottomBarEnabled = true;
        documentsRequested = true;
    }

    /**
     * Keeps which documents the page holds, and from a short page the total (else the query's
     * count) for the page slider; the timer stops at the time the query took.
     */
    @Override
    public void showResult(app.utils.QueryResult result, boolean complete) {
        // A missing request or a negative start both give a start of 0.
        int start = dataSource == null ? 0 : Math.max(0, dataSource.getStart());
        int count = result.getDocumentList().size();
        super.showResult(result, complete);
        loadedRange.set(start, count);
        pageStart = start;
        // A complete result shorter than the page means nothing follows, so the total is known:
        // start 200 with 37 documents gives 237. Otherwise -1 marks the total as unknown.
        setTotalCount(complete && count < pageSize ? start + count : -1);
        // With a known total, or with no request, the slider ends at the last loaded document;
        // otherwise the request's count sets its end.
        setPageControl(start, pageSize, getTotalCount() >= 0 || dataSource == null ? start + count : dataSource.getCount());
        ElapsedTimeUpdater.stop(elapsedTimer);
        if (!UiThread.isDisposed(timingDisplay)) {
            timingDisplay.setDuration(result.getDuration(), true);
        }
        updateItemStates();
    }

    @Override
    protected boolean usesCursorPaging() {
        return true;
    }

    @Override
    public DocumentsViewState fetchDocuments(boolean totalNeeded, DocumentsFetchTask caller) {
        // totalNeeded is not passed on; the controller fetches from the current request.
        return documentsLoader.fetchDocuments(dataSource, this, caller);
    }


    final void reloadPage() {
        if (hasCountEnabled() == false) {
            // Without counts, this reloads the page that holds the last loaded document, rounded
            // down to a page boundary by integer division: an end of 237 with a page size of 100
            // gives 200.
            int currentPos = Math.max(0, loadedRange.getEnd() / defaultPageSize * defaultPageSize);
            showRange(currentPos, defaultPageSize);
        } else {
            loadPage(defaultPageSize, -1);
        }
    }

    @Override
    public void moveToRange(int start, int pageSize) {
        if (operationRunning) {
            MessageDialogs.showInformation(getShell(), "Busy", "Previous operation still running!");
            return;
        }

        // A range already in memory is shown without running a query.
        if (loadedRange.contains(start, pageSize)) {
            // display the currently loaded range
            displayRange(start, pageSize);
            return;
        }

        // Moving before the loaded start, or forward while the known total is beyond the loaded
        // end, runs a new page query from start.
        if (loadedRange.getStart() > start) {
            // move to previous page
            loadPage(pageSize, start);
        } else if (loadedRange.getEnd() + 1 < getTotalCount()) {
            // load forward
            loadPage(pageSize, start);
        } else if (isAllLoaded()) {
            // display the whole range
            displayRange(start, pageSize);
        } else if (hasCountEnabled()) {
            // partial backward collection view
            int skip = loadedRange.overlap(start, pageSize);
            // Only the part that is not yet loaded is fetched. skip is the overlap with the loaded
            // range, so the task reads from start up to start + pageSize - skip. For example,
            // start 100, size 50 and an overlap of 20 give an end of 130 with 20 skipped. The
            // widgets stay disabled until the task finishes.
            applyEnabled(false);
            DocumentsViewState task = documentsLoader.createRangeTask(getConnection(), dataSource, start,
                    start + pageSize - skip, skip, this);
            // A null task means there is nothing to fetch, so the widgets are re-enabled at once
            // and no progress is shown.
            if (task == null) {
                // nothing loaded, enable everything again
                applyEnabled(true);
                return;
            }

            scheduleTask(task);
            showProgress("Reading documents", false, false); // start to read

            // after the first page is loaded bottom bottom bar is displayed
            bottomBarEnabled = true;
            documentsRequested = true;
        } else {
            // When no count is available and not everything is loaded, a plain page load from
            // start is used.
            loadPage(pageSize, start);
        }
    }

    @Override
    protected void refreshDisplay() {
        // A pending state is shown before the current one.
        if (pendingState != null) {
            documentDisplay.show(pendingState);
        } else if (getCurrentState() != null) {
            // Once documents have been requested, the current state is not redrawn while the shell
            // is inactive.
            if (documentsRequested && UiThread.isActive(getShell()) == false) {
                return;
            }

            documentDisplay.show(getCurrentState());
            updateStatus();
        }
    }

    public void setFocusTarget(Control focusTarget) {
        this.focusTarget = focusTarget;
    }

    @Override
    public void onSelectionChanged(DocumentSelection sel, boolean docsToUpdate) {
        super.onSelectionChanged(sel, docsToUpdate);

        if (sel != null) {
            String queryJson = "{}";
            // Only find queries contribute their text; any other query leaves the default text to
            // be formatted.
            if (sel.getQuery() instanceof FindQuery) {
                FindQuery query = (FindQuery) sel.getQuery();
                queryJson = query.getQueryText();
            }

            json = jsonFormatter.format(queryJson);
        }

        // The focus target is used once and then cleared, and a disposed control is ignored.
        if (focusTarget != null && focusTarget.isDisposed() == false) {
            focusTarget.setFocus();
            focusTarget = null;
        }
    }

    public void openDocument(DocumentHandle doc) {
        viewStack.openDocument(doc);
    }

    public void showNewDocument() {
        DocumentHandle doc = DocumentHandle.createEmpty();
        openDocument(doc);
        // After the empty document is opened, row 0 is selected.
        selectDocument(0);
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    protected void addContextMenuItems(Menu menu, DocumentSelection target) {
        super.addContextMenuItems(menu, target);

        // The export item and its separator are added only when export has been enabled for this
        // view.
        if (exportEnabled) {
            new MenuItem(menu, SWT.SEPARATOR);
            MenuItem exportTable = new ContextMenuItem(menu, SWT.PUSH);
            exportTable.setText("Export Documents");
            exportTable.setImage(exportImage);
            exportTable.addSelectionListener(new CommandSelectionListener(this));
        }
    }

    public void setExportEnabled(boolean exportEnabled) {
        this.exportEnabled = exportEnabled;
    }

    @SuppressWarnings("boxing")
    @Override
    public void exportDocuments() {
        // Create the model
        ExportConfiguration reader = null;

        String label = "";
        
        // Is there an override query?
        PageRequest actualDataSource = null != overrideSource
        		? overrideSource : dataSource;
        
        // With no source, only an error is logged; without a FindQuery or AggregateQuery source
        // there is nothing to export.
        if (actualDataSource == null) {
            Logger.error("Failed sanity check");
        } else if (actualDataSource instanceof FindQuery) {
            FindQuery src = (FindQuery) actualDataSource;

        	// The filter, projection and sort each become JSON text, or an empty string when
        	// absent. ScriptText.merge then combines the filter JSON with the query text, and the
        	// result is the query passed to FindQuerySource.
        	String db = src.getFilter() == null
        			? "" : FieldLookup.toJson(src.getFilter());
        			String coll = src.getProjection() == null
        					? "" : FieldLookup.toJson(src.getProjection());
                    String feld = src.getSort() == null
                    ? "" : FieldLookup.toJson(src.getSort());
                    
            String query = src.getQueryText();
            
            String id = ScriptText.merge(db, query);

            // Create a reader and set up the query
            reader = ExportConfigurations.forFind();

            reader.querySource = new FindQuerySource(getConnection(), databaseName, collectionName, id, coll, feld,
                    src.getSkip(), src.getLimit(), src.getMaxTime(), FieldLookup.toDocument(src.getOptions()));

            label = QueryLabels.describeFind(collectionName, id, coll, feld,
            		src.getSkip(),  src.getLimit(),
                    src.getMaxTime(), src.getOptions());
            
        } else if (actualDataSource instanceof AggregateQuery) {
            AggregateQuery src = (AggregateQuery) actualDataSource;

            // Create a reader and set up the query
            reader = ExportConfigurations.forAggregate();
            // Aggregate exports pass the whole request to AggregateQuerySource; the label shows
            // the pipeline, options and collation.
            reader.querySource = new AggregateQuerySource(src);

            label = QueryLabels.describeAggregate(collectionName,
            		src.getPipeline(), src.getOptions(), src.getCollation());
            
        }
        
        // A null source, or one that is neither a find nor an aggregate query, leaves reader null,
        // and nothing is exported.
        if (reader == null) {
            return;
        }

        // Export of selected documents depends on a feature
        if (viewStack.getSelectedDocuments().isEmpty() == false) {
            // Selected-document export is set up only when the selection is non-empty. Its
            // availability is a supplier, so the feature is checked when the wizard asks, not now.
            reader.selectedAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
            reader.selectedSource = new ExportCellsSource(viewStack.getSelectedDocuments(),
                    getColumns(), databaseName, collectionName);
        }

        // Export of the current cursor depends on a feature
        if (currentResult != null && currentResult.getDocuments().isEmpty() == false) {
            // The documents shown, then those the query gives after them: the export runs it
            // again for those (a page's cursor is closed once the page is read).
            reader.cursorSource = new ExportDocumentsSource(label,
                    currentResult.getDocuments(), actualDataSource, getColumns(),
                    databaseName, collectionName);

            reader.cursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
        }

        // Whole-collection export is set up in every case that reaches this point.
        reader.collectionSource = new CollectionSource(getConnection(),
                databaseName, collectionName);

        ExportWizardModel exportWizardModel = new ExportWizardModel(reader);

        // Show the dialog and then open an editor
        SourceDialog sourceDialog = new SourceDialog(getShell(), exportWizardModel);

        // The export tab opens only if the dialog is confirmed, in the active folder of this
        // shell's editor container.
        if (sourceDialog.open() == Window.OK) {

            // Open the editor
            TabFolder folder = EditorContainer.forShell(getShell()).getActiveFolder();
            AppWindow.getInstance().openExportTab(exportWizardModel.getExportConfig(),
            		exportWizardModel.getExportFormat(), "T3WizardDialog", folder);
        }
    }

    @Override
    public void confirmClose(SaveRequest request) {

        // The pair holds the first dirty JSON editor, or null, and the number of dirty editors.
        Pair result = getDirtyEditors();
        JsonInputDialog jsonEditor = (JsonInputDialog) result.getFirst();
        int count = (Integer) result.getSecond();

        // With no dirty editor the request is left untouched, so the close goes ahead as the
        // request stands.
        if (jsonEditor != null) {
            jsonEditor.focusEditor();
            String numberName = "editor has";
            String buttonName = "Discard Unsaved Changes";
            // The wording follows the count: one editor reads "editor has", any other count reads
            // "editors have" with the "Discard All" button.
            if (count != 1) {
                numberName = "editors have";
                buttonName = "Discard All Unsaved Changes";
            }

            int confirmation = MessageDialogs.openDialog(jsonEditor.getShell(), "JSON",
                    count + " JSON " + numberName + " unsaved changes.",
                    3,
                    new String[] { buttonName, "Cancel Closing" }, 0);
            // Button index 1 is Cancel Closing. Any other value, including the discard button at
            // 0, lets the close proceed.
            if (confirmation == 1) // Cancel closing
            {
                request.cancelled = true;
            } else {
                request.cancelled = false;
            }
        }
    }

    @Override
    public final ContentProvider createContentProvider() {
        return new LiveCollectionContentProvider(this);
    }
}
