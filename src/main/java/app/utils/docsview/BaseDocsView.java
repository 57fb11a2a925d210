package app.utils.docsview;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.capture.CaptureFlags;
import app.utils.AbstractTextContentFilter;
import app.utils.QueryResult;
import app.utils.ValueFormatter;
import app.utils.connman.Connection2;
import app.utils.document.ArrayField;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;
import t3.utils.collectionview.ViewActions;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.operations.OperationManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.store.ViewType;
import t3.utils.swt.UiThread;
import t3.utils.viewer.ViewerContext;

/**
 * The documents view: a composite that shows a query result in a {@link DocumentViewStack} (tree,
 * table or JSON), with a tool bar, paging over the result (page start and size, total count) and
 * a read-only lock. Subclasses say where the documents come from ({@link #createDocumentAdapter()})
 * and what their tool bar and context menu add; every change hook is a no-op here unless noted.
 */
public abstract class BaseDocsView extends Composite implements DocsViewCallbacks, ExportableResults,
        t3.export.dialog.listeners.FieldUpdateListener {

    /** The tab the view is shown in, or null. */
    protected t3.utils.ar.tabs.ContentTabItem tabItem;

    protected DocumentViewStack viewStack;
    protected ToolBar toolBar;
    protected final List<ToolItem> toolItems = new ArrayList<>();
    protected final List<ToolItem> toolControls = new ArrayList<>();
    protected Composite searchArea;
    protected AbstractTextContentFilter textContentFilter;
    protected AbstractTextContentFilter pairOptions;
    protected OperationManager viewerState;
    protected ViewerContext viewerContext;
    protected ViewActions viewActions;
    protected ViewActions.Registry registry;
    protected ValueFormatter formatter;
    protected int viewOptions;
    protected Object displayOptions;

    protected Image copyImage = IconManager.getIcon(IconKey.Copy);
    protected Image copyTextImage = IconManager.getIcon(IconKey.Copy);
    protected Image copyDocumentImage = IconManager.getIcon(IconKey.Copy);
    protected Image exportImage = IconManager.getIcon(IconKey.Copy);
    protected Duration defaultDuration = Duration.ZERO;
    protected final List<String> exportFields = new ArrayList<>();
    protected Object exportOptions;
    /** Run by the view stack whenever the shown documents change. */
    protected final Runnable documentListener = this::onDataChanged;

    protected Composite toolBarArea;
    protected ToolBar pagingToolBar;
    protected final List<ToolItem> pagingItems = new ArrayList<>();
    protected Object containerContext;
    protected Object documentHandler;
    /** The page sizes to choose from. */
    protected org.eclipse.swt.widgets.Combo selector;
    private static final int[] PAGE_SIZES = {10, 20, 50, 100, 200, 500, 1000};
    /** Where the shown page lies in the result, which it spans in whole pages. */
    protected org.eclipse.swt.widgets.Slider pageControl;
    /** The table of the view stack, whose top row tells the page shown. */
    protected org.eclipse.swt.widgets.Table viewer;
    protected ToolItem readOnlyLockItem;
    protected ToolItem actionItem;
    protected boolean cancellable;
    protected boolean bottomBarEnabled;
    protected boolean operationRunning;
    protected boolean documentsRequested;
    protected int defaultPageSize = 50;
    protected int pageStart;
    protected int pageSize = 50;
    protected String databaseName;
    protected String collectionName;
    protected QueryResult currentResult;
    protected DocumentsViewState pendingState;
    protected Object backgroundOp;

    private Connection2 connection;
    private ViewType viewType = ViewType.TREE_VIEW;
    private DocumentsViewState documentsState;
    private Object taskId;
    private long totalCount = -1;
    private boolean readOnly;
    private boolean unlocked;
    private boolean enabled = true;
    private boolean selectionEnabled = true;
    private boolean optionEnabled = true;
    private final List<ToolItem> writeItems = new ArrayList<>();

    protected BaseDocsView(Composite parent, int style) {
        super(parent, style);
        searchArea = new Composite(this, SWT.NONE);
        addDisposeListener(e -> onDispose());
    }

    protected BaseDocsView(Composite parent, int style, ViewerContext viewer) {
        this(parent, style);
        this.viewerContext = viewer;
    }

    protected BaseDocsView(Composite parent, int style, ViewerContext viewer, AbstractTextContentFilter contentFilter) {
        this(parent, style, viewer);
        this.textContentFilter = contentFilter;
        this.pairOptions = contentFilter;
    }

    protected BaseDocsView(Composite parent, int style, ViewActions actions) {
        this(parent, style);
        this.viewActions = actions;
    }

    protected BaseDocsView(Composite parent, int style, ViewActions actions, ValueFormatter formatter) {
        this(parent, style, actions);
        this.formatter = formatter;
    }

    /**
     * The query adapter that this view's documents come from; views fed from elsewhere have none.
     */
    public AbstractQueryBuilder createDocumentAdapter() {
        return null;
    }

    // ---- set-up used by the subclasses' constructors

    protected void adaptControl(Composite control) {
        control.setBackground(getParent().getBackground());
    }

    /**
     * Builds the tool bar (in the search area) with the subclass's items.
     */
    protected void initToolBar() {
        if (toolBar == null || toolBar.isDisposed()) {
            toolBar = new ToolBar(searchArea, SWT.FLAT);
        }
        createToolItems();
    }

    /**
     * Adds the read-only lock; subclasses add their items before or after it.
     */
    protected void createToolItems() {
        if (toolBar == null) {
            return;
        }
        readOnlyLockItem = new ToolItem(toolBar, SWT.CHECK);
        readOnlyLockItem.setImage(IconManager.getIcon(IconKey.LockLocked));
        readOnlyLockItem.setToolTipText("Read-only lock");
        readOnlyLockItem.addListener(SWT.Selection, e -> {
            if (readOnlyLockItem.getSelection()) {
                unlocked = false;
            } else if (isUnlockAllowed()) {
                unlockEditing();
            }
            updateLockState();
        });
        toolItems.add(readOnlyLockItem);
    }

    /**
     * Tells the view the tab it is shown in.
     */
    public void setTabItem(t3.utils.ar.tabs.ContentTabItem tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * A compact view (shown inside another tab's results) keeps no margins around its parts.
     */
    public void setCompact(boolean compact) {
        if (compact && getLayout() instanceof org.eclipse.swt.layout.GridLayout) {
            org.eclipse.swt.layout.GridLayout layout = (org.eclipse.swt.layout.GridLayout) getLayout();
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout(true, true);
        }
    }

    /**
     * An export of the view's documents is complete; views that show its results override this.
     */
    public void exportCompleted(t3.utils.export.Exporter exporter) {
    }

    protected ToolItem createSearchItem(ToolBar bar) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconManager.getIcon(IconKey.Search));
        item.setToolTipText("Search");
        item.addListener(SWT.Selection, e -> showSelected());
        return item;
    }

    /**
     * The view buttons (table, tree, JSON), each showing the documents in its view, and the
     * refresh item after them, which is returned.
     */
    protected ToolItem createGridViewItem(ToolBar bar) {
        viewItems.clear();
        if (toolBarArea.getLayoutData() instanceof org.eclipse.swt.layout.GridData) {
            // The buttons' text is taller than the compact height the tool bar area is given.
            ((org.eclipse.swt.layout.GridData) toolBarArea.getLayoutData()).heightHint = SWT.DEFAULT;
        }
        addViewItem(bar, "Table", ViewType.TABLE_VIEW);
        addViewItem(bar, "Tree", ViewType.TREE_VIEW);
        addViewItem(bar, "JSON", ViewType.JSON_VIEW);
        createFormatItem(bar);
        new ToolItem(bar, SWT.SEPARATOR);
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        item.setImage(IconManager.getIcon(IconKey.Refresh));
        item.setToolTipText("Refresh");
        return item;
    }

    private final java.util.Map<ViewType, ToolItem> viewItems = new java.util.EnumMap<>(ViewType.class);

    // The JSON view's format items (a menu of the "JSON format" drop-down), under the two sets of
    // names that their listeners use.
    org.eclipse.swt.widgets.MenuItem mongoShellFormatButton, secondFormatButton, multilineFormatButton,
            fourthFormatButton, fifthFormatButton;
    org.eclipse.swt.widgets.MenuItem shellFormatButton, mongoshFormatButton, strictFormatButton, relaxedFormatButton,
            canonicalFormatButton;

    /** The drop-down choosing the format of the JSON view; the choice is kept in the settings. */
    private void createFormatItem(ToolBar bar) {
        ToolItem item = new ToolItem(bar, SWT.DROP_DOWN);
        item.setText("JSON format");
        item.setToolTipText("Format of the JSON view");
        Menu menu = new Menu(bar.getShell(), SWT.POP_UP);
        t3.utils.export.DumpFormat current = t3.utils.store.AppSettings.getInstance().getDumpFormat();
        mongoShellFormatButton = shellFormatButton = formatItem(menu, t3.utils.export.DumpFormat.JSON_MONGO_SHELL, current);
        mongoShellFormatButton.addSelectionListener(new JsonMongoShellSelectionAdapter(this));
        secondFormatButton = mongoshFormatButton = formatItem(menu, t3.utils.export.DumpFormat.JSON_MONGOSH, current);
        mongoshFormatButton.addSelectionListener(new JsonMongoshModeSelectionListener(this));
        multilineFormatButton = strictFormatButton = formatItem(menu, t3.utils.export.DumpFormat.JSON_SIMPLE_MULTILINE, current);
        multilineFormatButton.addSelectionListener(new JsonMultilineSelectionAdapter(this));
        fourthFormatButton = fifthFormatButton = relaxedFormatButton = canonicalFormatButton =
                formatItem(menu, t3.utils.export.DumpFormat.JSON_MONGOEXPORT, current);
        canonicalFormatButton.addListener(SWT.Selection, e -> {
            if (canonicalFormatButton.getSelection() && viewStack != null) {
                viewStack.setDumpFormat(t3.utils.export.DumpFormat.JSON_MONGOEXPORT);
                viewStack.display(viewStack.getDocuments(), true);
                t3.utils.store.AppSettings.getInstance().setDumpFormat(t3.utils.export.DumpFormat.JSON_MONGOEXPORT);
                t3.utils.store.AppSettings.getInstance().save();
            }
        });
        item.addListener(SWT.Selection, e -> {
            org.eclipse.swt.graphics.Rectangle r = item.getBounds();
            menu.setLocation(bar.toDisplay(r.x, r.y + r.height));
            menu.setVisible(true);
        });
    }

    private static org.eclipse.swt.widgets.MenuItem formatItem(Menu menu, t3.utils.export.DumpFormat format,
            t3.utils.export.DumpFormat current) {
        org.eclipse.swt.widgets.MenuItem item = new org.eclipse.swt.widgets.MenuItem(menu, SWT.RADIO);
        item.setText(format.toString());
        item.setSelection(format == (current == null ? t3.utils.export.DumpFormat.JSON_MONGOSH : current));
        return item;
    }

    private void addViewItem(ToolBar bar, String text, ViewType type) {
        ToolItem item = new ToolItem(bar, SWT.RADIO);
        item.setText(text);
        item.setToolTipText(text + " View");
        item.setSelection(type == viewType);
        item.addListener(SWT.Selection, e -> {
            if (item.getSelection()) {
                setViewType(type);
            }
        });
        viewItems.put(type, item);
    }

    protected void registerWriteItems(ToolItem... items) {
        Collections.addAll(writeItems, items);
    }

    /**
     * The tool bar if not built yet, resizing, and the context menu of the documents: it is filled anew for the selection each
     * time it opens.
     */
    protected void installListeners(BaseDocsView view) {
        if (view.toolBar == null) {
            view.initToolBar();
        }
        if (view.selector == null) {
            view.selector = new org.eclipse.swt.widgets.Combo(view.searchArea, SWT.READ_ONLY);
            for (int size : PAGE_SIZES) {
                view.selector.add(String.valueOf(size));
            }
            view.selector.setText(String.valueOf(view.pageSize));
            view.selector.addSelectionListener(new SelectionRefreshAdapter(view));
        }
        if (view.pageControl == null) {
            view.pageControl = new org.eclipse.swt.widgets.Slider(view.searchArea, SWT.HORIZONTAL);
            // A dragged thumb shows its page once it is let go.
            view.pageControl.addListener(SWT.Selection, e -> {
                if (e.detail != SWT.DRAG) {
                    view.showRange(view.pageControl.getSelection(), view.pageSize);
                }
            });
            view.pageControl.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        if (view.searchArea.getLayout() == null) {
            // One row across the view: the search area's controls, the slider taking the rest.
            view.searchArea.setLayout(t3.utils.swt.LayoutFactory.fillDefaults()
                    .numColumns(view.searchArea.getChildren().length).spacing(5, 0).build());
            view.searchArea.setLayoutData(new org.eclipse.swt.layout.GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        view.addListener(SWT.Resize, e -> view.onResize());
        if (view.viewStack != null) {
            Menu menu = new Menu(view.viewStack);
            menu.addListener(SWT.Show, e -> {
                for (org.eclipse.swt.widgets.MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                view.addContextMenuItems(menu, view.getSelection());
            });
            view.viewStack.setContextMenu(menu);
            view.viewer = view.viewStack.getTable();
        }
    }

    protected void installGridListeners(BaseDocsView view) {
        view.addListener(SWT.Show, e -> view.onViewActivated());
    }

    protected void installFocusListeners(BaseDocsView view) {
        view.addListener(SWT.FocusIn, e -> view.onFocusGained());
    }

    /**
     * The tool bar area above the documents and the paging tool bar with the base items.
     */
    protected void initControls(BaseDocsView view) {
        adaptControl(view);
        toolBarArea = new Composite(view, SWT.NONE);
        pagingToolBar = new ToolBar(toolBarArea, SWT.FLAT);
        toolBar = pagingToolBar;
        createToolItems();
    }

    protected void registerControlListeners(BaseDocsView view) {
        installListeners(view);
    }

    protected void registerTableListeners(BaseDocsView view) {
        installGridListeners(view);
    }

    protected void registerViewListeners(BaseDocsView view) {
        installFocusListeners(view);
    }

    protected void initViewState() {
        documentsState = null;
        resetTotal();
    }

    // ---- view type

    public void setViewType(ViewType viewType) {
        this.viewType = viewType == null ? ViewType.TREE_VIEW : viewType;
        if (viewStack != null) {
            viewStack.setViewType(this.viewType);
        }
        viewItems.forEach((type, item) -> {
            if (!item.isDisposed()) {
                item.setSelection(type == this.viewType);
            }
        });
        updateViewControls();
    }

    public ViewType getViewType() {
        return viewType;
    }

    public boolean isTreeView() {
        return viewType == ViewType.TREE_VIEW;
    }

    public boolean isTableView() {
        return viewType == ViewType.TABLE_VIEW;
    }

    public boolean isJsonView() {
        return viewType == ViewType.JSON_VIEW;
    }

    public boolean isTreeViewActive() {
        return viewStack != null && viewStack.isTreeView();
    }

    public boolean isTableViewActive() {
        return viewStack != null && viewStack.isTableView();
    }

    public void toggle(boolean table) {
        setViewType(table ? ViewType.TABLE_VIEW : ViewType.TREE_VIEW);
    }

    protected void updateViewControls() {
        updateToolbarState();
    }

    public void updateControls() {
        updateViewControls();
        updateStatus();
    }

    // ---- results and paging

    /**
     * Shows the result; with append the documents are added to those already shown.
     */
    public void showResults(QueryResult entry, boolean append) {
        if (append && currentResult != null && currentResult != entry) {
            currentResult.getDocumentList().addAll(entry.getDocumentList());
        } else {
            currentResult = entry;
        }
        if (viewStack != null) {
            viewStack.showResult(currentResult);
        }
        totalCount = currentResult.getDocumentList().size();
        updateItemStates();
        updateStatus();
    }

    public void onQueryResult(QueryResult result, boolean isNew) {
        showResults(result, !isNew);
    }

    public void setDocumentsState(DocumentsViewState state) {
        this.documentsState = state;
    }

    public DocumentsViewState getCurrentState() {
        return documentsState;
    }

    protected void scheduleTask(DocumentsViewState state) {
        this.documentsState = state;
        this.taskId = state == null ? null : state.getTask();
        operationRunning = state != null && !state.isDone();
    }

    public Object getTaskId() {
        return taskId;
    }

    /** True while a query or an operation of the view is running. */
    public boolean isOperationRunning() {
        return operationRunning;
    }

    protected void clearTask() {
        taskId = null;
        backgroundOp = null;
        operationRunning = false;
    }

    /**
     * Loads one page; the base view holds its documents in memory, so a page is a range of them.
     */
    public void loadPage(int pageSize, int start) {
        this.pageSize = pageSize;
        this.pageStart = Math.max(0, start);
        displayRange(pageStart, pageSize);
    }

    /**
     * Shows size documents from start on.
     */
    public void showRange(int start, int size) {
        loadPage(size, start);
    }

    protected void displayRange(int start, int size) {
        if (viewStack != null && currentResult != null) {
            viewStack.showRange(start, size);
        }
        if (currentResult != null) {
            // While the total is not known there may be one more page to read.
            setPageControl(start, size, hasCountEnabled() ? totalCount : currentResult.getDocumentList().size() + size);
        }
        updateItemStates();
    }

    /**
     * Sets the page slider to the page from start in a result of total documents; its maximum is
     * rounded up to whole pages, so that a page step moves one page.
     */
    protected void setPageControl(int start, int size, long total) {
        if (!UiThread.isNullOrDisposed(pageControl)) {
            int page = Math.max(1, size);
            long end = (Math.max(total, start + page) + page - 1) / page * page;
            pageControl.setValues(start, 0, (int) Math.min(end, Integer.MAX_VALUE), page, 1, page);
        }
    }

    public void moveToRange(int start, int end) {
        loadPage(Math.max(1, end - start), start);
    }

    /**
     * Number of documents of the range that are held, at most bytes of them.
     */
    protected int fetchRange(int bytes, int wait) {
        int held = currentResult == null ? 0 : currentResult.getDocumentList().size();
        return Math.min(held - pageStart, Math.max(0, bytes));
    }

    public void selectDocument(int index) {
        if (viewStack != null) {
            viewStack.select(index);
        }
    }

    public long getTotalCount() {
        return totalCount;
    }

    protected void resetTotal() {
        totalCount = -1;
    }

    protected boolean hasCountEnabled() {
        return totalCount >= 0;
    }

    protected boolean isAllLoaded() {
        return totalCount >= 0 && currentResult != null && currentResult.getDocumentList().size() >= totalCount;
    }

    public boolean isOnLastPage() {
        return totalCount >= 0 && pageStart + pageSize >= totalCount;
    }

    protected boolean usesCursorPaging() {
        return false;
    }

    public int getLimit() {
        return pageSize;
    }

    /**
     * Takes the page size chosen in the selector; paging starts again from the first document.
     */
    public void applySelection() {
        if (!UiThread.isNullOrDisposed(selector) && selector.getSelectionIndex() >= 0) {
            pageSize = PAGE_SIZES[selector.getSelectionIndex()];
        }
        pageStart = 0;
    }

    public void refresh() {
        loadPage(pageSize, pageStart);
    }

    public void reload() {
        reload(false);
    }

    public void reload(boolean keepPosition) {
        loadPage(pageSize, keepPosition ? pageStart : 0);
    }

    /** Goes back to the first page; the documents shown stay until the view is read again. */
    public void reset() {
        pageStart = 0;
    }

    protected void resetView() {
        if (viewStack != null) {
            viewStack.clear();
        }
    }

    public void clear(boolean resetState) {
        currentResult = null;
        resetTotal();
        if (resetState) {
            documentsState = null;
        }
        resetView();
        updateItemStates();
    }

    public void execute() {
        refresh();
    }

    protected void cancelCurrentOperation() {
        if (documentsState != null) {
            documentsState.cancel();
        }
        clearTask();
    }

    public void cancelOperation() {
        cancelCurrentOperation();
        updateItemStates();
    }

    protected void onLoadStarted() {
        operationRunning = true;
        updateStatus();
    }

    protected void showProgress(String message, boolean cancellable, boolean indeterminate) {
        this.cancellable = cancellable;
        Logger.debug(message);
    }

    protected void stopRelatedViews() {
        cancelCurrentOperation();
    }

    protected void refreshDisplay() {
        if (viewStack != null && currentResult != null) {
            viewStack.showResult(currentResult);
        }
    }

    // ---- selection, copy and export

    /**
     * What the current selection allows; a read-only view allows no writing action.
     */
    public DocumentSelection getSelection() {
        DocumentSelection selection = new DocumentSelection(isReadOnly());
        if (viewStack != null) {
            List<DocumentField> selected = viewStack.getSelectedFields();
            int docs = viewStack.getSelectedDocuments().size();
            selection.withSelection(selected.size(), docs, currentResult == null ? null : currentResult.getPage());
            selection.setSelectionActionsEnabled(selectionEnabled && !selected.isEmpty());
            selection.setViewDocumentEnabled(docs > 0);
            selection.setCopyValueEnabled(!selected.isEmpty());
            selection.setEditDocumentEnabled(docs == 1);
            selection.setDeleteDocumentsEnabled(docs > 0);
        }
        return selection;
    }

    public void onSelectionChanged(DocumentSelection selection, boolean docsToUpdate) {
        updateItemStates();
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public void setOptionEnabled(boolean enabled) {
        this.optionEnabled = enabled;
    }

    public void showDetails() {
        showSelected();
    }

    @Override
    public void showSelected() {
        if (viewStack != null) {
            viewStack.revealSelection();
        }
    }

    public void copy(FieldCopyMode target) {
        copySelection(target);
    }

    /**
     * Puts the selected fields on the clipboard in the copy mode's form (see
     * {@link DocumentViewStack#copySelectedFields(Enum)}).
     */
    public void copySelection(FieldCopyMode target) {
        if (viewStack != null) {
            viewStack.copySelectedFields(target);
        }
    }

    public void copySelectedDocuments() {
        if (viewStack != null) {
            viewStack.copySelectedDocuments();
        }
    }

    public void exportDocuments() {
    }

    /**
     * Opens the export of the view's documents.
     */
    @Override
    public void exportResults() {
        exportDocuments();
    }

    /**
     * Opens the export of the view's documents; the export tab it opens reports the outcome.
     */
    @Override
    public void exportResults(t3.utils.export.ExportListener callback) {
        exportDocuments();
    }

    public Object getExportSource() {
        return currentResult;
    }

    protected String getExportContext() {
        return databaseName == null ? collectionName : databaseName + "." + collectionName;
    }

    protected List getColumns() {
        return exportFields;
    }

    /**
     * The first JSON editor with unsaved changes (null when none) and the number of such editors;
     * the base view opens none.
     */
    protected org.apache.commons.math3.util.Pair<Object, Integer> getDirtyEditors() {
        return new org.apache.commons.math3.util.Pair<>(null, 0);
    }

    /**
     * The documents the view holds, for those that read them out of it.
     */
    public t3.utils.content.ContentProvider createContentProvider() {
        return () -> viewStack == null ? new ArrayList<>() : new ArrayList<>(viewStack.getDocuments());
    }

    protected void fillContextMenu(Menu menu, DocumentSelection selection) {
        if (!(this instanceof DocumentViewer) || collectionName == null) {
            return;
        }
        boolean writable = !isReadOnly();
        boolean oneField = selectedField() != null;
        int docs = viewStack == null ? 0 : viewStack.getSelectedDocuments().size();
        addMenuItem(menu, "Insert Document...", writable, this::insertDocument);
        addMenuItem(menu, "Edit Document...", writable && docs == 1, this::editDocument);
        addMenuItem(menu, "Delete Document(s)", writable && docs > 0, () -> openDeleteDialog(true));
        new org.eclipse.swt.widgets.MenuItem(menu, SWT.SEPARATOR);
        addMenuItem(menu, "Edit Value...", writable && oneField, this::editSelectedValue);
        addMenuItem(menu, "Rename Field...", writable && oneField, this::renameSelectedField);
        addMenuItem(menu, "Remove Field", writable && oneField, this::removeSelectedField);
        addViewMenuItems(menu);
    }

    /** Field order (tree fields, table columns) and clearing the selection of the tree and table. */
    private void addViewMenuItems(Menu menu) {
        if (viewStack == null || !(viewStack.isTreeView() || viewStack.isTableView())) {
            return;
        }
        new org.eclipse.swt.widgets.MenuItem(menu, SWT.SEPARATOR);
        boolean alphabetical = (isTreeViewActive() ? viewStack.getTreeView() : viewStack.getTableView())
                .getFieldOrder() == ColumnOrder.Alphabetical;
        app.utils.gui.ContextMenuItem natural = new app.utils.gui.ContextMenuItem(menu, SWT.RADIO);
        natural.setText("Natural Field Order");
        natural.setSelection(!alphabetical);
        natural.addListener(SWT.Selection, e -> {
            if (natural.getSelection()) {
                (isTreeViewActive() ? viewStack.getTreeView() : viewStack.getTableView()).setSortOrder(ColumnOrder.Natural);
            }
        });
        app.utils.gui.ContextMenuItem sorted = new app.utils.gui.ContextMenuItem(menu, SWT.RADIO);
        sorted.setText("Alphabetical Field Order");
        sorted.setSelection(alphabetical);
        sorted.addSelectionListener(new AlphabeticalSortSelectionAdapter(this));
        app.utils.gui.ContextMenuItem clear = new app.utils.gui.ContextMenuItem(menu, SWT.CHECK);
        clear.setText("Clear Selection");
        clear.addSelectionListener(new ToggleSelectionListener(this));
    }

    private static void addMenuItem(Menu menu, String text, boolean enabled, Runnable action) {
        org.eclipse.swt.widgets.MenuItem item = new app.utils.gui.ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.setEnabled(enabled);
        item.addListener(SWT.Selection, e -> action.run());
    }

    protected void addContextMenuItems(Menu menu, DocumentSelection selection) {
        fillContextMenu(menu, selection);
    }

    public void addAccelerators(Menu menu) {
        fillContextMenu(menu, getSelection());
    }

    // ---- editing and read-only lock

    @Override
    public boolean isReadOnly() {
        return readOnly && !unlocked || connection != null && connection.getSettings().isReadOnly() && !unlocked;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateLockState();
    }

    /**
     * Sets the lock; with refresh the shown documents are redrawn at once.
     */
    public void setReadOnly(boolean readOnly, boolean refresh) {
        setReadOnly(readOnly);
        if (refresh) {
            refresh();
        }
    }

    public void setEditable(boolean editable) {
        setReadOnly(!editable);
    }

    public void setWritable(boolean writable) {
        setReadOnly(!writable);
    }

    /**
     * A connection whose read-only mode is locked can't be unlocked from the view.
     */
    public boolean isUnlockAllowed() {
        return connection == null || !connection.getSettings().isReadOnlyLocked();
    }

    public void unlockEditing() {
        if (isUnlockAllowed()) {
            unlocked = true;
        }
    }

    public void updateLockState() {
        updateReadOnlyLock(isReadOnly());
    }

    /**
     * Shows the lock as given and enables the writing items only when unlocked.
     */
    protected void updateReadOnlyLock(boolean locked) {
        if (!UiThread.isNullOrDisposed(readOnlyLockItem)) {
            readOnlyLockItem.setSelection(locked);
        }
        boolean writable = !locked && enabled;
        writeItems.stream().filter(i -> !i.isDisposed()).forEach(i -> i.setEnabled(writable));
    }

    public void commitEdit(boolean keepEditing) {
        if (viewStack != null) {
            viewStack.commitEdit(keepEditing);
        }
    }

    /**
     * Ends an edit in progress, so that the selection and an editor see the current values.
     */
    public void applyPendingEdits() {
        commitEdit(false);
    }

    public DocumentSelection getDocumentSelection() {
        return getSelection();
    }

    /**
     * True, after telling the user, when the view is read-only and so the action is blocked.
     */
    public boolean checkReadOnly(String action) {
        if (!isReadOnly()) {
            return false;
        }
        MessageDialogs.showInformation(getShell(), "Read-Only", "The view is read-only. Unlock it to allow " + action + ".");
        return true;
    }

    /**
     * Opens the one selected document in the JSON editor dialog; saving stores the text's changes
     * in the document with its _id through the controller (recorded in the Collection History when
     * it is on), and the view is read again once they are stored.
     */
    public void editDocument() {
        List<Document2> selected = viewStack == null ? Collections.emptyList() : viewStack.getSelectedDocuments();
        if (selected.size() != 1 || getConnection() == null || !(this instanceof DocumentViewer)) {
            return;
        }
        org.bson.Document original = t3.utils.codec.DocumentConverter.toDocument(selected.get(0));
        openJsonEditor("Edit Document", original.toJson(SHELL_JSON), false, text -> fieldEditor().updateDocumentFromJsonWrapper(
                getConnection(), databaseName, collectionName, (DocumentViewer) this, selected.get(0), text, null,
                new t3.utils.mongo.tasks.ResultHandler() {
                    @Override
                    public void run() {
                        if (isDisposed()) {
                            return;
                        }
                        if (hasError()) {
                            showError("Edit Document", getError());
                        }
                        refresh();
                    }
                }, new Document2[1], null));
    }

    private static final org.bson.json.JsonWriterSettings SHELL_JSON = org.bson.json.JsonWriterSettings.builder()
            .outputMode(org.bson.json.JsonMode.SHELL).indent(true).build();

    /** What saving the JSON editor's text does; it may throw to report a failure. */
    private interface JsonSave {
        void save(String text) throws Exception;
    }

    /**
     * Opens the JSON editor dialog (not modal) over the view with the given text;
     * saving runs the action and reads the view again (unless readAgain is false: the action does
     * once it has written); a failure goes to the dialog, which reports it and stays open.
     */
    private void openJsonEditor(String title, String text, boolean readAgain, JsonSave action) {
        t3.utils.jsoneditor.JsonEditorDialog dialog = new t3.utils.jsoneditor.JsonEditorDialog(getShell(), getConnection(),
                databaseName, collectionName, result -> {
                    try {
                        action.save((String) result);
                        if (readAgain) {
                            refresh();
                        }
                    } catch (Exception e) {
                        com.google.common.base.Throwables.throwIfUnchecked(e);
                        throw new IllegalStateException(e);
                    }
                }, () -> operationRunning, () -> { }, 700, 450);
        dialog.setTitle(title);
        dialog.setText(text);
        dialog.open();
    }

    /**
     * Inserts the documents on the clipboard (JSON: documents one after another, as copying
     * documents leaves them, or an array of them) into the view's collection as new documents,
     * with new _ids; then the view is read again.
     */
    public void pasteDocuments() {
        if (getConnection() == null || collectionName == null || checkReadOnly("pasting documents")) {
            return;
        }
        String text = app.utils.ClipboardUtils.getClipboardText();
        if (text == null || text.isBlank()) {
            showMessage("Paste Documents", "The clipboard doesn't contain any text.");
            return;
        }
        List<org.bson.Document> documents = new ArrayList<>();
        try {
            String json = text.trim();
            if (json.startsWith("[")) {
                documents.addAll(org.bson.Document.parse("{\"d\": " + json + "}").getList("d", org.bson.Document.class));
            } else {
                org.bson.json.JsonReader reader = new org.bson.json.JsonReader(json);
                org.bson.codecs.DocumentCodec codec = new org.bson.codecs.DocumentCodec();
                while (reader.readBsonType() != org.bson.BsonType.END_OF_DOCUMENT) {
                    documents.add(codec.decode(reader, org.bson.codecs.DecoderContext.builder().build()));
                }
            }
            new DocsViewControllerMongo(null).insertDocuments(getConnection(), databaseName, collectionName, documents,
                    app.history.ui.ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS);
            refresh();
        } catch (RuntimeException e) {
            showError("Paste Documents", "The documents could not be pasted.", e);
        }
    }

    public void insertDocument() {
        openUpdateDialog(true);
    }

    /**
     * With insert, the JSON editor opens on an empty document, which saving inserts; otherwise on
     * an update ({ $set: ... }) that saving applies to the selected documents.
     */
    public void openUpdateDialog(boolean insert) {
        if (getConnection() == null || collectionName == null
                || checkReadOnly(insert ? "inserting documents" : "updating documents")) {
            return;
        }
        if (insert) {
            openJsonEditor("Insert Document", "{\n    \n}", true, text -> getConnection().getDatabase(databaseName)
                    .getCollection(collectionName).insertOne(t3.utils.jsoneditor.JsonDocumentParser.parse(text)));
            return;
        }
        List<Object> ids = selectedIds();
        if (ids.isEmpty()) {
            showMessage("Update Documents", "Please select the documents to update.");
            return;
        }
        openJsonEditor("Update " + ids.size() + " Document(s)", "{\n    $set: {\n        \n    }\n}", true,
                text -> getConnection().getDatabase(databaseName).getCollection(collectionName).updateMany(
                        com.mongodb.client.model.Filters.in("_id", ids), t3.utils.jsoneditor.JsonDocumentParser.parse(text)));
    }

    /** The _ids of the selected documents. */
    private List<Object> selectedIds() {
        List<Object> ids = new ArrayList<>();
        if (viewStack != null) {
            for (Document2 doc : viewStack.getSelectedDocuments()) {
                ids.add(t3.utils.codec.DocumentConverter.toDocument(doc).get("_id"));
            }
        }
        return ids;
    }

    /**
     * Deletes the selected documents after the user confirms; not selectedOnly (Remove Multiple
     * Documents), the JSON editor opens on a filter, and saving deletes the documents it matches
     * once the user confirms their count. The view is read again.
     */
    public void openDeleteDialog(boolean selectedOnly) {
        if (getConnection() == null || collectionName == null || checkReadOnly("deleting documents")) {
            return;
        }
        if (!selectedOnly) {
            openJsonEditor("Remove Documents (filter)", "{\n    \n}", true, text -> {
                org.bson.Document filter = t3.utils.jsoneditor.JsonDocumentParser.parse(text);
                com.mongodb.client.MongoCollection<org.bson.Document> collection = getConnection()
                        .getDatabase(databaseName).getCollection(collectionName);
                long count = collection.countDocuments(filter);
                if (MessageDialogs.openConfirm(getShell(), "Remove Documents", "Remove " + count
                        + " document(s) matching " + filter.toJson() + " from " + collectionName + "?")) {
                    collection.deleteMany(filter);
                }
            });
            return;
        }
        List<Object> ids = selectedIds();
        if (ids.isEmpty()) {
            showMessage("Delete Documents", "Please select the documents to delete.");
            return;
        }
        if (!MessageDialogs.openConfirm(getShell(), "Delete Documents", "Delete " + ids.size()
                + " document(s) from " + collectionName + "?")) {
            return;
        }
        t3.utils.y.async.UpdateOutcome outcome = (t3.utils.y.async.UpdateOutcome) fieldEditor().removeSelection(getConnection(),
                databaseName, collectionName, new java.util.LinkedHashSet<>(viewStack.getSelectedDocuments()), null).join();
        if (outcome.hasError()) {
            showError("Delete Documents", outcome.getError());
        }
        refresh();
    }

    // ---- editing fields of the shown documents

    /** The controller that writes field edits, with this view's read-only lock. */
    private DocsViewControllerMongo fieldEditor() {
        return new DocsViewControllerMongo(null).withReadOnlyCheck(this);
    }

    /** The one selected field, or null. */
    private DocumentField selectedField() {
        List<DocumentField> fields = viewStack == null ? Collections.emptyList() : viewStack.getSelectedFields();
        return fields.size() == 1 && !(fields.get(0) instanceof Document2) ? fields.get(0) : null;
    }

    /**
     * Asks for the new value of the selected field (mongo shell JSON, such as 5, "text",
     * ISODate("..."), an array or a subdocument) and stores it; the view is read again once it is
     * stored.
     */
    public void editSelectedValue() {
        DocumentField field = selectedField();
        if (field == null || getConnection() == null || checkReadOnly("editing values")
                || !(this instanceof DocumentViewer)) {
            return;
        }
        String current;
        try {
            current = new org.bson.Document("v", t3.utils.codec.DocumentConverter.toDocument(field.getRootDocument())
                    .getEmbedded(List.of(field.getPath().split("\\.")), Object.class)).toJson(SHELL_JSON);
            current = current.substring(current.indexOf(':') + 1, current.lastIndexOf('}')).trim();
        } catch (RuntimeException e) {
            current = String.valueOf(field.getValue());
        }
        org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(getShell(),
                "Edit Value", "New value of '" + field.getPath() + "':", current, null);
        if (dialog.open() != org.eclipse.jface.window.Window.OK) {
            return;
        }
        try {
            DocumentField parsed = new t3.utils.codec.json.reader.JsonReader()
                    .parseText("{\"v\": " + dialog.getValue() + "}", false).getFields().get(0);
            fieldEditor().updateFieldValue(getConnection(), databaseName, collectionName, (DocumentViewer) this, field,
                    parsed.getFieldType(), parsed.toValue(new t3.utils.mongo.ValueEncoder()));
        } catch (Exception e) {
            showError("Edit Value", "The value is not valid.", e);
        }
    }

    /** Asks for the new name of the selected field and renames it in its document. */
    public void renameSelectedField() {
        DocumentField field = selectedField();
        if (field == null || getConnection() == null || checkReadOnly("renaming fields")
                || !(this instanceof DocumentViewer)) {
            return;
        }
        org.eclipse.jface.dialogs.InputDialog dialog = new org.eclipse.jface.dialogs.InputDialog(getShell(),
                "Rename Field", "New name of '" + field.getPath() + "':", field.getName(), null);
        if (dialog.open() == org.eclipse.jface.window.Window.OK) {
            fieldEditor().renameField(getConnection(), databaseName, collectionName, (DocumentViewer) this, field,
                    dialog.getValue().trim());
        }
    }

    /** Removes ($unset) the selected field from its document after the user confirms. */
    public void removeSelectedField() {
        DocumentField field = selectedField();
        if (field == null || getConnection() == null || checkReadOnly("removing fields")
                || !(this instanceof DocumentViewer)) {
            return;
        }
        if (MessageDialogs.openConfirm(getShell(), "Remove Field", "Remove the field '" + field.getPath() + "'?")) {
            fieldEditor().removeField(getConnection(), databaseName, collectionName, (DocumentViewer) this, field,
                    null, 0, 0, null);
        }
    }

    public void runAction() {
        execute();
    }

    public void handleToolbarSelection() {
        updateItemStates();
    }

    // ---- enabled state and tool bar

    public void enableControls(boolean enabled) {
        setEnabledState(enabled);
    }

    public void applyEnabled(boolean enabled) {
        setEnabledState(enabled);
    }

    public void setEnabledState(boolean enabled) {
        this.enabled = enabled;
        toolItems.stream().filter(i -> !i.isDisposed()).forEach(i -> i.setEnabled(enabled));
        updateLockState();
    }

    public void updateItemStates() {
        updateToolbarState();
    }

    @Override
    public void updateToolbarState() {
        updateLockState();
    }

    public void updateStatusBar() {
        updateStatus();
    }

    @Override
    public void updateStatus() {
        if (viewStack != null && currentResult != null) {
            viewStack.setToolTipText(currentResult.getDocumentList().size() + " documents");
        }
    }

    public boolean hasLeftPanel() {
        return viewStack != null && viewStack.isTreeView();
    }

    public boolean hasRightPanel() {
        return viewStack != null && viewStack.isTableView();
    }

    public void collapseAll() {
        collapseAll(false);
    }

    protected void collapseAll(boolean force) {
        if (viewStack != null) {
            viewStack.collapseAll();
        }
    }

    public void updateLayout() {
        layout(true, true);
    }

    // ---- connection

    protected void initConnection(Connection2 connection) {
        setConnection(connection);
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public String getDatabase() {
        return databaseName;
    }

    public String getCollection() {
        return collectionName;
    }

    // ---- life cycle hooks

    public void onShown() {
        updateItemStates();
    }

    public void onResize() {
        layout();
    }

    public void onSizeChanged(int width, int height) {
        onResize();
    }

    public String getJson() {
        return viewStack == null ? "" : viewStack.getJson();
    }

    // ---- DocumentViewer: what the documents-view controller calls back (see DocumentsViewListener)

    public boolean hasState(DocumentsViewState state) {
        return state != null && state == documentsState;
    }

    public void setViewState(DocumentsViewState state) {
        setDocumentsState(state);
    }

    public DocumentsViewState getSession() {
        return documentsState;
    }

    public void setSession(DocumentsViewState state) {
        setDocumentsState(state);
    }

    /**
     * Shows a page that a query read for the view; complete is false when reading stopped early.
     */
    public void showResult(QueryResult result, boolean complete) {
        if (!complete) {
            Logger.info("Reading documents stopped early");
        }
        if (documentsState != null) {
            documentsState.setResult(result);
        }
        showResults(result, false);
    }

    public void taskCompleted() {
        clearTask();
        stopProgress();
        applyEnabled(true);
    }

    public void stopProgress() {
        cancellable = false;
        operationRunning = false;
    }

    public void refresh(DocumentField document) {
        refreshViewers();
    }

    public void refreshField(DocumentField field) {
        refreshViewers();
    }

    /**
     * Puts the re-read document in the place of the one shown.
     */
    public void replaceDocument(Document2 shown, Document2 reread) {
        if (currentResult != null) {
            int index = currentResult.getDocumentList().indexOf(shown);
            if (index >= 0) {
                currentResult.getDocumentList().set(index, reread);
                refreshDisplay();
            }
        }
    }

    /** A field was removed: the view is read again, so that it shows the document without it. */
    public void updateField(DocumentField field) {
        refresh();
    }

    /** A value was stored: the view is read again, so that it shows the stored value. */
    @Override
    public void onFieldUpdated(DocumentField field) {
        refresh();
    }

    public void markChanged(DocumentField field) {
        refreshViewers();
        updateStatus();
    }

    public void revertField(DocumentField field, Object oldValue, Exception cause) {
        field.setValue(oldValue);
        refreshViewers();
        showError("Update failed", cause);
    }

    /** After a rename the view is read again, as the new name may have replaced a field of the document. */
    public void fieldChanged(DocumentField field, ChangeType change) {
        if (change == ChangeType.FIELD_RENAMED) {
            refresh();
        } else {
            refreshViewers();
        }
    }

    public void elementChanged(ArrayField array, ChangeType change) {
        refreshViewers();
    }

    public void showElement(DocumentField element) {
        if (viewStack != null) {
            viewStack.getTreeViewer().getViewer().reveal(element);
        }
    }

    public void reportError(String title, Exception cause) {
        showError(title, cause);
    }

    public void reportMessage(String title, String message) {
        showMessage(title, message);
    }

    public void showMessage(String title, String message) {
        MessageDialogs.showMessage(getShell(), title, message);
    }

    public void showError(String title, Throwable cause) {
        MessageDialogs.showError(getShell(), title, cause);
    }

    public void showError(String title, String message, Throwable cause) {
        MessageDialogs.showError(getShell(), title, message, cause);
    }

    public void showErrorDetails(String title, String message, Throwable cause) {
        MessageDialogs.showErrorDetails(getShell(), title, message, cause);
    }

    public org.eclipse.jface.viewers.ColumnViewer getColumnViewer() {
        return viewStack == null ? null : viewStack.getTreeViewer().getViewer();
    }

    /**
     * Renames the field in its stored document (the tree's in-place key editor calls this); a view
     * with no collection only renames it as shown.
     */
    public void renameField(DocumentField field, String newName) {
        if (this instanceof DocumentViewer && getConnection() != null && collectionName != null) {
            fieldEditor().renameField(getConnection(), databaseName, collectionName, (DocumentViewer) this, field,
                    newName);
            return;
        }
        field.rename(newName);
        refreshViewers();
    }

    public void flush() {
        updateStatus();
    }

    public void error(String tag, Throwable throwable) {
        Logger.error(throwable, tag);
    }

    public void updateProgress(long current, long last) {
        Logger.debug("Read " + current + " of " + last);
    }

    public void writeError(String title, String msg, Throwable e) {
        Logger.error(e, msg == null ? title : title + ": " + msg);
    }

    public void warn(String tag, String message) {
        Logger.warn(tag + ": " + message);
    }

    public void asyncExecOnUiThread(Runnable task) {
        if (!isDisposed()) {
            getDisplay().asyncExec(task);
        }
    }

    /** Sets the number of documents that the query has in all, -1 when not known. */
    protected void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    private void refreshViewers() {
        if (viewStack != null) {
            viewStack.getTreeViewer().refresh();
            viewStack.getTableViewer().refresh();
        }
    }

    // ---- DocsViewCallbacks: the base view reacts to edits by refreshing its status only

    @Override
    public CaptureFlags getCaptureFlags() {
        return new CaptureFlags();
    }

    @Override
    public void onNodeExpanded(Document2 d, TreeViewer v) {
        onExpanded();
    }

    @Override
    public void onNodeExpanded(ObjectField o, TreeViewer v) {
        onExpanded();
    }

    @Override
    public void onNodeExpanded(ArrayField a, TreeViewer v) {
        onExpanded();
    }

    @Override
    public void onNodeCollapsed(Document2 d, TreeViewer v) {
        onCollapsed();
    }

    @Override
    public void onNodeCollapsed(ObjectField o, TreeViewer v) {
        onCollapsed();
    }

    @Override
    public void onNodeCollapsed(ArrayField a, TreeViewer v) {
        onCollapsed();
    }

    @Override
    public void onValueChanged(DocumentField field, List path, int count, String objectKey, FieldType type, Object value, UpdateScope scope) {
        updateStatus();
    }

    @Override
    public void onNodeChanged(DocumentField field, String objectKey) {
        updateStatus();
    }

    @Override
    public void onSelectionCleared() {
        updateItemStates();
    }

    /** Add Document: a new document is written in the JSON editor and inserted. */
    @Override
    public void onRowAdded() {
        insertDocument();
    }

    @Override
    public void onRowRemoved() {
        updateStatus();
    }

    @Override
    public void onColumnChanged() {
    }

    @Override
    public void onColumnAdded() {
    }

    @Override
    public void onSortChanged() {
    }

    @Override
    public void onFilterChanged() {
    }

    @Override
    public void onCopy(FieldCopyMode mode) {
    }

    @Override
    public void onExpanded() {
    }

    @Override
    public void onCollapsed() {
    }

    @Override
    public void onDataChanged() {
        updateStatus();
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onClear() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public void onDispose() {
        cancelCurrentOperation();
    }

    @Override
    public boolean isDragMode() {
        return viewStack != null && !viewStack.getSelectedDocuments().isEmpty();
    }

    @Override
    public void toggleDragMode() {
        if (viewStack != null) {
            viewStack.toggleTreeSelection();
        }
    }

    @Override
    public boolean canExpand(boolean expand) {
        return viewStack != null && viewStack.isTreeView();
    }

    @Override
    public boolean canCollapse(boolean collapse) {
        return viewStack != null && viewStack.isTreeView();
    }

    @Override
    public boolean canEdit(boolean userTriggered) {
        return !isReadOnly() && enabled;
    }

    @Override
    public boolean hasPendingChanges() {
        return getDirtyEditors().getSecond() > 0;
    }
}
