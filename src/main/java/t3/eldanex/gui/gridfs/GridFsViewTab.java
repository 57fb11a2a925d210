/*
 * Shows the files of one GridFS bucket in a paged, sortable SWT table, with a search bar above it,
 * a paging and action bar, and a status bar with progress and cancel. Queries and file operations
 * (add, remove, save, view, rename, edit metadata) are passed to appWindow.getMongoDbApp() with
 * this tab as listener; results come back through onPageLoaded, onFileAdded, onFileRemoved,
 * setProgress and onOperationFinished. The busy flag, the status thread and statusGeneration
 * together track one running operation at a time and decide whether its delayed status display may
 * still appear. The search text remembered for each filter kind, the paging values and the sort
 * order are written into a GridFsViewTab2 by saveState and read back by the restoring constructor.
 * New tabs are built through create(), which runs the inherited initialize() after the
 * constructor.
 */
package t3.eldanex.gui.gridfs;

import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.operations.OperationListener;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.ClipboardUtils;
import app.utils.FileFilters;
import app.utils.FormatMode;
import app.utils.NamedThread;
import app.utils.Refreshable;
import app.utils.SelectionUtils;
import app.utils.Tab;
import app.utils.TabTitles;
import app.utils.TextUtils;
import app.utils.CollectionTabKind;
import app.utils.ValueFormatter;
import app.utils.connman.Connection2;
import app.utils.docsview.CellFocusSupport;
import app.utils.docsview.ContentViewer;
import t3.utils.docsview.editor.CellEditorFactory;
import t3.utils.docsview.editor.inputs.SearchInput;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.DumpFormat;
import t3.utils.gridfs.ColumnType;
import t3.utils.gridfs.FileListener;
import t3.utils.gridfs.GridFsBucket;
import t3.utils.gridfs.FilePage;
import t3.utils.gridfs.GridFsFile;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.EditorActivationStrategy;
import app.utils.gui.GridLayouts;
import app.utils.gui.TextInputHelper;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.jsoneditor.JsonInputDialog;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.textinput.IntTextUtil;
import t3.utils.verify.IntegerVerifyListener;
import t3.utils.store.AppSettings;
import t3.utils.keys.KeyListeners;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.FileChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * The tab is at once the widget tree, the listener the app reports operation results to, and the
 * source of database and bucket names (read from bucketSelector) that every request passes on.
 */
public final class GridFsViewTab extends ConnectionTabContent implements OperationListener, Tab, Refreshable, FileListener, GridFsBucket {

    /**
     * Button indices returned by the two questions in askAddOptions: the path question lists "Add
     * without path" at 0 and "Add with path" at 1, and the replace question lists "Add as new
     * files" at 0 and "Replace existing files" at 1; the cancel button sits at index 2 in both,
     * outside these values, so askAddOptions returns null for it.
     */
    private static final int ANSWER_WITHOUT_PATH = 0;
    private static final int ANSWER_WITH_PATH = 1;
    private static final int ANSWER_ADD_NEW = 0;
    private static final int ANSWER_REPLACE = 1;
    /**
     * Defaults of the paging fields, matching the "0" and "100" written into skipText and
     * limitText when they are built; MAX_LIMIT is passed to IntTextUtil.parseClamped together with
     * DEFAULT_LIMIT when the limit field is typed in.
     */
    private static final int DEFAULT_SKIP = 0;
    private static final int DEFAULT_LIMIT = 100;
    private static final int MAX_LIMIT = 1000;
    final AppWindow appWindow;
    /**
     * Taken from the app once in the constructor; every cell, tooltip and copied value is
     * formatted through it.
     */
    protected final ValueFormatter valueFormatter;
    private Composite searchComposite;
    private SearchInput searchInput = null;
    /**
     * Search text kept separately for each kind of search, so that switching the search type and
     * back restores what was typed; onSearchTypeChanged writes them, rebuildSearchInput reads
     * them, and they are saved and restored with the tab state.
     */
    private String prevName = "";
    private String prevDate = "";
    private String prevSize = "";
    private String prevId = "";
    protected BucketSelector bucketSelector;
    private ToolItem sortToggleItem;
    /**
     * Read from the preferences in the constructor and carried through savePagingState and
     * restoreState.
     */
    boolean absolutePath;
    boolean replaceFiles;
    boolean confirmView;
    Text skipText;
    Text limitText;
    protected Label statusLabel;
    protected ProgressBar progressBar;
    private ToolBar statusToolBar;
    protected Composite statusComposite;
    /**
     * Column widths keyed by column title, filled by createTable from an existing table just
     * before it is disposed so that a rebuilt table keeps the user's widths; titles not yet
     * present fall back to the per-column defaults.
     */
    private final HashMap columnWidths = new LinkedHashMap();
    private Composite tableComposite = null;
    private Table fileTable = null;
    ContentViewer tableViewer = null;
    private SortComparator tableComparator = null;
    protected Image fileIcon = null;
    protected Image cancelIcon = null;
    /**
     * Static, so the last folder used for adding files is shared by all GridFS tabs; set to the
     * parent folder of the first chosen file.
     */
    private static String lastDirectory = null;
    /**
     * Last page the app delivered; its files list is the viewer's input, so onFileAdded and
     * onFileRemoved change the rows shown, which appear after the next table refresh. Stays null
     * until the first page arrives, and those two callbacks do nothing until then.
     */
    protected FilePage currentPage = null;
    /**
     * True from startStatusPresenter until onOperationFinished; while true, queries and most file
     * operations show "Busy" and do nothing, and dispose cancels the running task.
     */
    protected boolean busy = false;
    /**
     * Background thread of the delayed status display; each new operation or finish interrupts the
     * previous one.
     */
    private Thread statusThread = null;
    /**
     * Counter bumped for every new status display and on every finish; a status thread and its
     * queued UI updates act only while the counter still equals the value it was started with, so
     * stale ones end silently.
     */
    private int statusGeneration = 0;
    /**
     * Written by setProgress and read inside runnables the status thread queues on the display,
     * hence volatile.
     */
    private volatile int progressValue = 0;
    /**
     * Set when the tab is disposed while an operation runs, so that callbacks arriving later
     * return before touching disposed widgets.
     */
    private boolean disposed = false;
    /**
     * 1 for ascending and -1 for descending, passed to every find call.
     */
    protected int sortOrder = 1;
    /**
     * Chooses both the kind of input widget rebuildSearchInput creates and which find method
     * runQuery calls.
     */
    FilterCriterion searchType;
    /**
     * Null while the sort combo shows "No Sort", which createSearchBar selects first; passed with
     * sortOrder to every find call.
     */
    protected ColumnType sortField = null;
    /**
     * Last values parsed from the skip and limit fields; used as the fallback when a field cannot
     * be parsed, and saved with the tab state.
     */
    int lastSkip = DEFAULT_SKIP;
    int lastLimit = DEFAULT_LIMIT;
    // Set after a reload that typing in the search, skip or limit field started, so that its page
    // leaves that field the focus; every other reload gives the focus to the table.
    private boolean typedReload = false;
    /**
     * Enabled or disabled by onPageLoaded according to the page offset and whether more files
     * follow.
     */
    private ToolItem firstPageItem;
    private ToolItem prevPageItem;
    private ToolItem nextPageItem;
    private ToolItem lastPageItem;
    private final ContentTabItem tabItem;
    /**
     * Two-way map between column types and header titles: createTable reads the titles, the titles
     * key columnWidths, and getFocusedColumn uses the inverse to turn a focused header text back
     * into its column type.
     */
    private final BiMap columnTitles = ImmutableBiMap.builder().put(ColumnType.NAME, "Name").put(ColumnType.SIZE, "Size").put(ColumnType.UPLOAD_DATE, "Uploaded on").put(ColumnType.ID, "ID").put(ColumnType.METADATA, "Metadata").build();
    private static final String TAB_NAME = "GridFsViewTab";

    /**
     * Builds a tab for a new bucket view: runs the constructor, then the inherited initialize()
     * step, so callers of this method always receive an initialized tab.
     */
    public static GridFsViewTab create(Composite parent,
                                       AppWindow appWindow,
                                       Connection2 connection,
                                       String database,
                                       String bucket,
                                       ContentTabItem tabItem) {
        GridFsViewTab tab = new GridFsViewTab(parent, appWindow, connection, database, bucket, tabItem);
        tab.initialize();
        return tab;
    }

    /**
     * Registers with the navigator for as long as the tab lives, takes the icons and formatter,
     * reads the three GridFS preferences, then builds the widgets from top to bottom: bucket
     * selector, search bar, paging bar and table, the table also creating the status bar beneath
     * it. Finally it shows the selection status and installs the tab as the tab item's control.
     */
    private GridFsViewTab(Composite parent,
                          AppWindow appWindow,
                          Connection2 connection,
                          String database,
                          String bucket,
                          ContentTabItem tabItem) {
        super(parent, 0, connection);
        AppWindow.getInstance().getNavigator().register(this);
        addDisposeListener(e -> AppWindow.getInstance().getNavigator().unregister(this));
        this.fileIcon = IconManager.getIcon(IconKey.File);
        this.cancelIcon = IconManager.getIcon(IconKey.Cancel);
        this.appWindow = appWindow;
        valueFormatter = appWindow.getMongoDbApp().getValueFormatter();
        this.tabItem = tabItem;
        // Both preferences are stored as ints and count as on only when equal to 1; confirmView
        // takes the negation of the boolean "gridfs_confirm_view".
        this.absolutePath = AppSettings.getInstance().getPreferences().getInt("gridfs_add_abs_path") == 1;
        this.replaceFiles = AppSettings.getInstance().getPreferences().getInt("gridfs_replace") == 1;
        this.confirmView = !AppSettings.getInstance().getPreferences().getBoolean("gridfs_confirm_view");
        setLayout(LayoutFactory.newLayoutWithDefaults().build());
        createBucketSelector(database, bucket);
        UiThread.checkThread(this);
        createSearchBar();
        UiThread.checkThread(this);
        createPagingBar();
        createTable();
        // Must follow createTable, since it reads the table selection and writes to statusLabel,
        // which createStatusBar makes inside the table area.
        updateStatusText();
        // Focus on the table is reported to FocusActivateListener with this tab.
        fileTable.addFocusListener(new FocusActivateListener(this));
        tabItem.setControl(this);
    }

    /**
     * Rebuilds a saved tab: the main constructor runs with no connection, the saved selector,
     * paging and search state are applied, and only when restoreConnection hands over a connection
     * does the selector get it and the first query get scheduled.
     */
    GridFsViewTab(GridFsViewTab2 tabSave, TabContext context) {
        this(
                (Composite) context.get("parent"),
                (AppWindow) context.get("appWindow"),
                null,
                (String) tabSave.get("database"),
                (String) tabSave.get("bucket"),
                (ContentTabItem) context.get("tabItem"));
        tabSave.putSelector(bucketSelector);
        initConnectionState();
        restoreState(tabSave);
        updateTabTitle();
        restoreConnection(tabSave, (Consumer<Connection2>) connection -> {
            bucketSelector.setConnection(connection);
            // Deferred rather than run at once; until the connection callback arrives there is
            // nothing to query, and the deferred refresh then runs through the tab's deferred
            // work.
            deferRunnable(this::refresh);
            getParent().redraw();
        });
    }

    /**
     * Runs the tab's deferred work when it is the selected tab and sets the main menu for this view.
     */
    public void activateView() {
        onTabSelected();
        appWindow.applyFilteredView(getShell());
    }

    /**
     * Stops the status thread first so it queues no more UI updates; if an operation is running,
     * marks the tab disposed and cancels the task, so its later callbacks return at their first
     * check.
     */
    @Override
    public void dispose() {
        if (statusThread != null) {
            statusThread.interrupt();
        }
        if (busy) {
            disposed = true;
            appWindow.getMongoDbApp().cancelTask(this);
        }
        super.dispose();
    }

    /**
     * The selector gets getConnection(), which is null for a restored tab; the restoring
     * constructor gives it the connection later through setConnection.
     */
    private void createBucketSelector(String database, String bucket) {
        Composite selectorParent = new Composite(this, SWT.NONE);
        selectorParent.setLayout(LayoutFactory.newLayoutWithDefaults().margins(8, 8, 5, 5).build());
        selectorParent.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        bucketSelector = BucketSelector.create(
                selectorParent,
                getConnection(),
                database,
                bucket,
                ScopeKind.BUCKET,
                Optional.empty());
        bucketSelector.setLayoutData(GridDataBuilder.newFillGridData().grab(true, false).build());
    }

    /**
     * Builds a six-column row: search type combo, a holder for the search input, the run button,
     * the "Sort by" label and combo, and the sort direction toggle.
     */
    private void createSearchBar() {
        Composite searchBar = new Composite(this, SWT.NONE);
        searchBar.setLayoutData(GridDataBuilder.newFillGridData().grab(true, false).build());
        searchBar.setLayout(LayoutFactory.newLayout().columns(6).equalWidth(false).spacing(2, 0).margin(0, 0).margins(8, 8, 5, 5).build());

        Combo searchCombo = WidgetFactory.COMBO.create(searchBar);
        searchCombo.add("File search");
        searchCombo.add("ID search");
        searchCombo.add("Uploaded before");
        searchCombo.add("Uploaded after");
        searchCombo.add("File size smaller");
        searchCombo.add("File size larger");
        searchCombo.select(0);
        searchCombo.addSelectionListener(new SearchTypeListener(this, searchCombo));

        // Set to match combo index 0; rebuildSearchInput at the end of this method switches on it,
        // and a switch on a null enum would throw NullPointerException.
        searchType = FilterCriterion.FILE_NAME;
        registerWidget(searchCombo, "searchType");

        searchComposite = new Composite(searchBar, SWT.NONE);
        searchComposite.setLayoutData(GridDataBuilder.newFillGridData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        searchComposite.setLayout(GridLayouts.createGridLayout(1));

        ToolBar runBar = WidgetFactory.TOOL_BAR.create(searchBar);
        runBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        ToolItem runItem = new ToolItem(runBar, SWT.PUSH);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        ShortcutSupport.setToolTipShortcut(runItem, "(Re-)Run query", ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        runItem.addSelectionListener(new RunSearchListener(this));

        new Label(searchBar, SWT.NONE).setText("Sort by");
        Combo sortCombo = WidgetFactory.COMBO.create(searchBar);
        sortCombo.add("No Sort");
        sortCombo.add("File Name");
        sortCombo.add("Size");
        sortCombo.add("File ID");
        sortCombo.add("Upload Date");
        sortCombo.addSelectionListener(new SortComboListener(this, sortCombo));
        sortCombo.select(0);

        registerWidget(sortCombo, "sortBy");
        // Null to match the "No Sort" entry selected just above.
        sortField = null;
        ToolBar sortBar = WidgetFactory.TOOL_BAR.create(searchBar);
        sortBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        sortToggleItem = new ToolItem(sortBar, SWT.PUSH);
        sortToggleItem.addSelectionListener(new SortDirectionListener(this));
        // Must run after sortToggleItem exists, because setSortOrder sets its image and tooltip.
        setSortOrder(1);
        // Needs both searchComposite and searchType set above; it creates the first input inside
        // the holder.
        rebuildSearchInput();
    }

    // Remembers the entered search text separately for each kind of search
    private void onSearchTypeChanged(FilterCriterion criterion) {
        switch (criterion) {
            case ID:
                prevId = searchInput.getText().getText();
                break;
            case UPLOADED_AFTER:
            case UPLOADED_BEFORE:
                prevDate = searchInput.getText().getText();
                break;
            case SMALLER:
            case LARGER:
                prevSize = searchInput.getText().getText();
                break;
            default:
                prevName = searchInput.getText().getText();
                break;
        }
        persistState();
    }

    /**
     * Disposes the previous input and creates one suited to searchType: an ObjectId editor for ID,
     * a date editor for both date kinds, a long number editor for both size kinds, and a list
     * editor otherwise, each filled from its remembered text. Then the listeners are attached and
     * the holder is laid out again.
     */
    final void rebuildSearchInput() {
        if (searchInput != null) {
            searchInput.dispose();
        }
        switch (searchType) {
            case ID:
                searchInput = CellEditorFactory.createEditorWrapper(FieldType.OBJECT_ID, searchComposite);
                searchInput.getText().setText(prevId);
                break;
            case UPLOADED_AFTER:
            case UPLOADED_BEFORE:
                searchInput = CellEditorFactory.createEditorWrapper(FieldType.DATE, searchComposite);
                searchInput.getText().setText(prevDate);
                break;
            case SMALLER:
            case LARGER:
                searchInput = CellEditorFactory.createEditorWrapper(FieldType.NUMBER_LONG, searchComposite);
                searchInput.getText().setText(prevSize);
                break;
            default:
                searchInput = CellEditorFactory.createListEditor(searchComposite);
                searchInput.getText().setText(prevName);
                break;
        }
        // Added after the remembered text is set, so restoring the text does not write it back
        // through onSearchTypeChanged.
        searchInput.getText().addModifyListener(event -> onSearchTypeChanged(searchType));
        ShortcutTable searchShortcuts = new ShortcutTable();
        // Typing a plain character reloads the page; typedReload is set only after reloadPage
        // returns because runQuery clears it at its start, and setting it first would be undone.
        searchShortcuts.bind(ShortcutSupport.plainCharMatcher()).run(() -> {
            reloadPage();
            typedReload = true;
        });
        searchInput.getText().addKeyListener(KeyListeners.createKeyListener(searchShortcuts));
        searchInput.getText().addFocusListener(new SearchFocusListener(this));
        searchInput.setLayoutData(GridDataBuilder.newFillGridData().grab(true, false).build());
        searchInput.setActive(true);
        searchComposite.layout(true, true);
    }

    /**
     * Stores the new order and updates the toggle's icon and tooltip for 1 and -1; any other value
     * changes sortOrder but leaves the toggle as it was.
     */
    final void setSortOrder(int newSortOrder) {
        sortOrder = newSortOrder;
        if (sortOrder == 1) {
            sortToggleItem.setImage(IconManager.getIcon(IconKey.SortDescending));
            sortToggleItem.setToolTipText("Current order: ascending");
        } else if (sortOrder == -1) {
            sortToggleItem.setImage(IconManager.getIcon(IconKey.SortAscending));
            sortToggleItem.setToolTipText("Current order: descending");
        }
    }

    /**
     * Builds a nine-column row: first and previous page buttons, the skip field, next and last
     * page buttons, the limit field, a spacer, the file action buttons, and a settings button that
     * opens the options menu. Both number fields accept only integers and reload the page when a
     * plain character is typed.
     */
    protected void createPagingBar() {
        Composite pagingBar = new Composite(this, SWT.NONE);
        pagingBar.setLayout(LayoutFactory.newLayoutWithDefaults().columns(9).spacing(5, 0).margin(8, 5).build());
        pagingBar.setLayoutData(GridDataBuilder.newFillGridData().grab(true, false).build());
        ToolBar navBar = WidgetFactory.TOOL_BAR.create(pagingBar);
        navBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        firstPageItem = new ToolItem(navBar, SWT.PUSH);
        firstPageItem.setImage(IconManager.getIcon(IconKey.FirstPage));
        firstPageItem.setToolTipText("Show first page of files");
        firstPageItem.addSelectionListener(new FirstPageListener(this));
        prevPageItem = new ToolItem(navBar, SWT.PUSH);
        prevPageItem.setImage(IconManager.getIcon(IconKey.PrevPage));
        prevPageItem.setToolTipText("Show previous page of files");
        prevPageItem.addSelectionListener(new PreviousPageListener(this));
        Label skipLabel = new Label(pagingBar, SWT.NONE);
        skipLabel.setText("Skip");
        skipLabel.setLayoutData(GridDataBuilder.newGridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        skipLabel.setToolTipText("Skip this number of files");
        skipText = WidgetFactory.TEXT.create(pagingBar);
        skipText.setLayoutData(GridDataBuilder.newGridData().align(SWT.RIGHT, SWT.CENTER).sizeHint(50, -1).build());
        skipText.setToolTipText("Skip this number of files");
        skipText.setText("0");
        skipText.addFocusListener(new SkipFocusListener(this));
        ShortcutTable skipShortcuts = new ShortcutTable();
        // Same pattern as the search input: parse, reload, then mark the reload as typed so the
        // skip field keeps the focus when the page arrives.
        skipShortcuts.bind(ShortcutSupport.plainCharMatcher()).run(() -> {
            IntTextUtil.parseClamped(skipText, DEFAULT_SKIP);
            reloadPage();
            typedReload = true;
        });
        skipText.addKeyListener(KeyListeners.createKeyListener(skipShortcuts));
        skipText.addVerifyListener(new IntegerVerifyListener());
        TextInputHelper.installCutShortcut(skipText);
        ToolBar pageBar = WidgetFactory.TOOL_BAR.create(pagingBar);
        pageBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        nextPageItem = new ToolItem(pageBar, SWT.PUSH);
        nextPageItem.setImage(IconManager.getIcon(IconKey.NextPage));
        nextPageItem.setToolTipText("Show next page of files");
        nextPageItem.addSelectionListener(new NextPageListener(this));
        lastPageItem = new ToolItem(pageBar, SWT.PUSH);
        lastPageItem.setImage(IconManager.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Show last page of files");
        lastPageItem.addSelectionListener(new LastPageListener(this));
        Label limitLabel = new Label(pagingBar, SWT.NONE);
        limitLabel.setText("Limit");
        limitLabel.setLayoutData(GridDataBuilder.newGridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        limitLabel.setToolTipText("Number of files to display");
        limitText = WidgetFactory.TEXT.create(pagingBar);
        limitText.setLayoutData(GridDataBuilder.newGridData().align(SWT.RIGHT, SWT.CENTER).sizeHint(40, -1).build());
        limitText.setToolTipText("Number of files to display");
        limitText.setText("100");
        limitText.addFocusListener(new LimitFocusListener(this));
        ShortcutTable limitShortcuts = new ShortcutTable();
        limitShortcuts.bind(ShortcutSupport.plainCharMatcher()).run(() -> {
            IntTextUtil.parseClamped(limitText, DEFAULT_LIMIT, MAX_LIMIT);
            reloadPage();
            typedReload = true;
        });
        limitText.addKeyListener(KeyListeners.createKeyListener(limitShortcuts));
        limitText.addVerifyListener(new IntegerVerifyListener());
        TextInputHelper.installCutShortcut(limitText);
        UiThread.addSpacer(pagingBar, GridDataBuilder.newFillGridData().sizeHint(8, 16).align(SWT.CENTER, SWT.CENTER).grab(false, false).build());
        ToolBar actionBar = WidgetFactory.TOOL_BAR.create(pagingBar);
        actionBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        ToolItem addItem = new ToolItem(actionBar, SWT.PUSH);
        addItem.setImage(IconManager.getIcon(IconKey.Add));
        ShortcutSupport.setToolTipShortcut(addItem, "Add files", ActionId.MAIN_MENU_GRIDFS_ADD_FILE);
        addItem.addSelectionListener(new AddFilesToolListener(this));
        ToolItem removeItem = new ToolItem(actionBar, SWT.PUSH);
        removeItem.setImage(IconManager.getIcon(IconKey.Remove));
        ShortcutSupport.setToolTipShortcut(removeItem, "Delete files", ActionId.MAIN_MENU_GRIDFS_REMOVE_FILE);
        removeItem.addSelectionListener(new RemoveFilesToolListener(this));
        ToolItem saveItem = new ToolItem(actionBar, SWT.PUSH);
        saveItem.setImage(IconManager.getIcon(IconKey.Save));
        ShortcutSupport.setToolTipShortcut(saveItem, "Save to disk", ActionId.MAIN_MENU_GRIDFS_SAVE_FILE);
        saveItem.addSelectionListener(new SaveToDiskToolListener(this));
        ToolItem viewItem = new ToolItem(actionBar, SWT.PUSH);
        viewItem.setImage(IconManager.getIcon(IconKey.Search));
        ShortcutSupport.setToolTipShortcut(viewItem, "View file", ActionId.MAIN_MENU_GRIDFS_VIEW_FILE);
        viewItem.addSelectionListener(new ViewFileToolListener(this));
        ToolItem metadataItem = new ToolItem(actionBar, SWT.PUSH);
        metadataItem.setImage(IconManager.getIcon(IconKey.DocumentEdit));
        ShortcutSupport.setToolTipShortcut(metadataItem, "Edit metadata", ActionId.MAIN_MENU_GRIDFS_EDIT_META_DATA);
        metadataItem.addSelectionListener(new EditMetadataToolListener(this));
        Menu optionsMenu = new Menu(getShell(), SWT.POP_UP);
        UiThread.attachMenu(pagingBar, optionsMenu);
        // The menu belongs to the shell rather than to this composite, so it is disposed with the
        // tab explicitly instead of living on until the shell closes.
        addDisposeListener(event -> optionsMenu.dispose());
        UiThread.attachMenu(pagingBar, optionsMenu);
        optionsMenu.addMenuListener(new OptionsMenuListener(this, optionsMenu));
        ToolBar settingsBar = WidgetFactory.TOOL_BAR.create(pagingBar);
        settingsBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        ToolItem settingsItem = new ToolItem(settingsBar, SWT.PUSH);
        settingsItem.setImage(IconManager.getIcon(IconKey.CogWheel));
        settingsItem.setToolTipText("Settings");
        settingsItem.addSelectionListener(new DropdownMenuListener(this, settingsItem, settingsBar, optionsMenu));
    }

    /**
     * Three columns: a cancel toolbar hidden until an operation shows its status, a progress bar
     * running from 0 to 100, and the status text label. The progress bar starts collapsed through
     * setStatusVisible(false), which uses only the progress bar and the composite, so it can run
     * before the label exists.
     */
    protected Composite createStatusBar(Composite parent) {
        statusComposite = new Composite(parent, SWT.NONE);
        statusComposite.setLayoutData(GridDataBuilder.newFillGridData().grab(true, false).build());
        statusComposite.setLayout(LayoutFactory.newLayout().columns(3).spacing(5, 0).margin(4, 3).build());
        statusComposite.addPaintListener(event -> UiThread.drawBorder(event.gc, statusComposite, false, true, true, true));
        statusToolBar = WidgetFactory.TOOL_BAR.create(statusComposite);
        statusToolBar.setVisible(false);
        ToolItem cancelItem = new ToolItem(statusToolBar, SWT.PUSH);
        cancelItem.setImage(cancelIcon);
        cancelItem.addSelectionListener(new CancelTaskListener(this));
        progressBar = new ProgressBar(statusComposite, SWT.HORIZONTAL);
        progressBar.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        setStatusVisible(false);
        statusLabel = new Label(statusComposite, SWT.NONE);
        statusLabel.setLayoutData(GridDataBuilder.newGridData().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        return statusComposite;
    }

    /**
     * Builds the table and its viewer: five columns (Name, editable in place; Size; Uploaded on;
     * ID; Metadata), each with a label provider and, except Metadata, a header sort listener. It
     * then adds the comparator, mouse and selection listeners, keyboard shortcuts, text drag and
     * file drop, cell focus and editor activation, a context menu rebuilt each time it opens, and
     * lastly the status bar below the table.
     */
    private void createTable() {
        tableComposite = new Composite(this, SWT.NONE);
        tableComposite.setLayout(LayoutFactory.newLayoutWithDefaults().margins(8, 8, 0, 8).build());
        tableComposite.setLayoutData(GridDataBuilder.newFillGridData().grab(true, true).build());
        // A table already present is replaced: its column widths are saved by title first, so the
        // new columns below pick them up.
        if (fileTable != null && !fileTable.isDisposed()) {
            for (TableColumn column : fileTable.getColumns()) {
                columnWidths.put(column.getText(), column.getWidth());
            }
            fileTable.dispose();
        }
        fileTable = WidgetFactory.TABLE.create(tableComposite);
        fileTable.setLayoutData(GridDataBuilder.newGridData().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        tableViewer = new ContentViewer(fileTable);
        TableViewerColumn nameColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn nameTableColumn = nameColumn.getColumn();
        String nameColumnTitle = (String) columnTitles.get(ColumnType.NAME);
        nameTableColumn.setText(nameColumnTitle);
        nameTableColumn.setWidth((Integer) columnWidths.getOrDefault(nameColumnTitle, 250));
        nameColumn.setLabelProvider(new NameLabelProvider(this));
        nameTableColumn.addSelectionListener(new NameSortListener(this, nameTableColumn));
        nameColumn.setEditingSupport(new NameEditingSupport(this, tableViewer));
        TableViewerColumn sizeColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn sizeTableColumn = sizeColumn.getColumn();
        String sizeColumnTitle = (String) columnTitles.get(ColumnType.SIZE);
        sizeTableColumn.setText(sizeColumnTitle);
        sizeTableColumn.setWidth((Integer) columnWidths.getOrDefault(sizeColumnTitle, 100));
        sizeColumn.setLabelProvider(new SizeLabelProvider(this));
        sizeTableColumn.addSelectionListener(new SizeSortListener(this, sizeTableColumn));
        TableViewerColumn uploadDateColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn uploadDateTableColumn = uploadDateColumn.getColumn();
        String uploadDateColumnTitle = (String) columnTitles.get(ColumnType.UPLOAD_DATE);
        uploadDateTableColumn.setText(uploadDateColumnTitle);
        uploadDateTableColumn.setWidth((Integer) columnWidths.getOrDefault(uploadDateColumnTitle, 150));
        uploadDateColumn.setLabelProvider(new DateLabelProvider(this));
        uploadDateTableColumn.addSelectionListener(new DateSortListener(this, uploadDateTableColumn));
        TableViewerColumn idColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn idTableColumn = idColumn.getColumn();
        String idColumnTitle = (String) columnTitles.get(ColumnType.ID);
        idTableColumn.setText(idColumnTitle);
        idTableColumn.setWidth((Integer) columnWidths.getOrDefault(idColumnTitle, 125));
        idColumn.setLabelProvider(new TextLabelProvider(this));
        idTableColumn.addSelectionListener(new IdSortListener(this, idTableColumn));
        TableViewerColumn metadataColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        TableColumn metadataTableColumn = metadataColumn.getColumn();
        String metadataColumnTitle = (String) columnTitles.get(ColumnType.METADATA);
        metadataTableColumn.setText(metadataColumnTitle);
        metadataTableColumn.setWidth((Integer) columnWidths.getOrDefault(metadataColumnTitle, 300));
        metadataColumn.setLabelProvider(new RowLabelProvider(this));
        ColumnViewerToolTipSupport.enableFor(tableViewer, ToolTip.NO_RECREATE);
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableComparator = new SortComparator(valueFormatter);
        tableViewer.setComparator(tableComparator);
        fileTable.addMouseListener(new DoubleClickListener(this));
        fileTable.addSelectionListener(new SelectionStatusListener(this));
        ShortcutTable shortcuts = new ShortcutTable();
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_VIEW_FILE).run(this::viewFile);
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_RENAME_FILE).run(this::renameSelectedFile);
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_REMOVE_FILE).run(this::removeFiles);
        shortcuts.bindCommand(ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT).run(this::copyValue);
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_EDIT_META_DATA).run(this::editMetadata);
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_ADD_FILE).run(this::addFiles);
        shortcuts.bindCommand(ActionId.MAIN_MENU_GRIDFS_SAVE_FILE).run(this::saveToDisk);
        // A plain character typed while the Metadata cell of a selected row has focus opens the
        // metadata editor instead of editing in place.
        shortcuts.bind(ShortcutSupport.plainCharMatcher())
                .when((Predicate<Void>) unused -> getFocusedColumnType() == ColumnType.METADATA && SelectionUtils.hasSelection(fileTable.getSelection()))
                .run(this::editMetadata);
        // The find shortcut moves the focus to the search input with its text selected, ready to
        // be overwritten.
        shortcuts.bindCommand(ActionId.FIND_REPLACE_OPEN_FIND).run(() -> {
            if (searchInput != null) {
                searchInput.getText().selectAll();
                searchInput.getText().setFocus();
            }
        });
        // Listens on the table only, so these shortcuts fire while the table has the focus.
        ShortcutListeners.attachToControl(fileTable, shortcuts);
        int operation = DND.DROP_MOVE;
        Transfer[] types = {TextTransfer.getInstance()};
        tableViewer.addDragSupport(operation, types, new FileDragListener(this));
        // Style 19 combines the DND DEFAULT, MOVE and COPY operations, so files dropped from the
        // desktop are accepted as a move or a copy.
        DropTarget dropTarget = new DropTarget(fileTable, 19);
        FileTransfer fileTransfer = FileTransfer.getInstance();
        dropTarget.setTransfer(new Transfer[]{fileTransfer});
        dropTarget.addDropListener(new FileDropListener(this, fileTransfer));
        TableViewerFocusCellManager focusCellManager = new TableViewerFocusCellManager(tableViewer, new CellFocusSupport(tableViewer));
        EditorActivationStrategy activationSupport = new EditorActivationStrategy(tableViewer, false, false, 13);
        tableViewer.setFocusCellManager(focusCellManager);
        TableViewerEditor.create(tableViewer, focusCellManager, activationSupport, 40);
        Menu menu = new Menu(fileTable);
        // The menu's items are created when it is about to show, so they reflect the current
        // selection through fillContextMenu.
        menu.addMenuListener(new MenuRebuildListener(this, menu));
        fileTable.setMenu(menu);
        createStatusBar(tableComposite);
    }

    /**
     * Plain text of one column for copying: sizes, dates and ids go through formatPlain, and
     * metadata is the raw value when the file holds one, otherwise shell-style JSON. A file
     * without metadata gives null, as does any unknown column, and copyValue then skips that file.
     */
    private String cellText(GridFsFile file, ColumnType type) {
        switch (type) {
            case NAME:
                return file.getName();
            case SIZE:
                return valueFormatter.formatPlain(file.getLength());
            case UPLOAD_DATE:
                return valueFormatter.formatPlain(file.getUploadDate());
            case ID:
                return valueFormatter.formatPlain(file.getId());
            case METADATA:
                if (file.isRaw()) {
                    return file.getRawValue();
                }
                return toShellJson(file.getMetadata());
            default:
                return null;
        }
    }

    /**
     * Gives "" for null, formats document fields with formatField and anything else as mongoexport
     * JSON, and cuts the result to at most 256 characters.
     */
    final String formatCellValue(Object value) {
        if (value == null) {
            return "";
        }
        String formatted;
        if (value instanceof DocumentField) {
            formatted = valueFormatter.formatField((DocumentField) value);
        } else {
            formatted = valueFormatter.forFormat(DumpFormat.JSON_MONGOEXPORT).format(value).text;
        }
        return TextUtils.truncate(formatted, 256);
    }

    /**
     * Null passes through as null, which cellText then returns for files without metadata.
     */
    private String toShellJson(Object value) {
        if (value == null) {
            return null;
        }
        return valueFormatter.forFormat(DumpFormat.JSON_MONGO_SHELL).format(value, FormatMode.FIELD_VALUE_ONLY).text;
    }

    /**
     * Unlike formatCellValue this returns null for a null entry; scalar fields use
     * formatFieldValue, fields of type OBJECT, DOCUMENT or ARRAY use the default formatter with
     * FIELD_VALUE_ONLY, and other values use it with NONE, all cut to 256 characters.
     */
    final String formatValue(Object entry) {
        if (entry == null) {
            return null;
        }
        String formatted;
        if (entry instanceof DocumentField) {
            valueFormatter.formatField((DocumentField) entry);
            DocumentField documentField = (DocumentField) entry;
            if (documentField.getType() != FieldType.OBJECT && documentField.getType() != FieldType.DOCUMENT && documentField.getType() != FieldType.ARRAY) {
                formatted = valueFormatter.formatFieldValue(documentField);
            } else {
                formatted = valueFormatter.getDefaultFormatter().format(documentField, FormatMode.FIELD_VALUE_ONLY).text;
            }
        } else {
            formatted = valueFormatter.getDefaultFormatter().format(entry, FormatMode.NONE).text;
        }
        return TextUtils.truncate(formatted, 256);
    }

    /**
     * Sorts only the rows already loaded: the comparator takes the column, the header shows the
     * comparator's direction, and refresh re-sorts the viewer without running a query.
     */
    void sortByColumn(TableColumn column, ColumnType columnType) {
        tableComparator.setSortField(columnType);
        fileTable.setSortColumn(column);
        fileTable.setSortDirection(tableComparator.getSortDirection());
        tableViewer.refresh();
    }

    /**
     * Adding is always offered; saving and removing need at least one selected row, renaming needs
     * exactly one row, and viewing and metadata editing need exactly one row holding a GridFsFile.
     */
    public TableOptions buildMenuState() {
        TableOptions options = new TableOptions();
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems != null && selectionItems.length > 0) {
            options.canSave = true;
            options.canRemove = true;
        }
        options.canAdd = true;
        if (selectionItems != null && selectionItems.length == 1) {
            options.canRename = true;
            options.canEditMetadata = selectionItems[0].getData() instanceof GridFsFile;
            if (selectionItems[0].getData() instanceof GridFsFile) {
                options.canView = true;
            }
        }
        return options;
    }

    /**
     * Adds the items buildMenuState allows in the order add, remove, save, rename, view and edit
     * metadata, then a separator, Refresh, another separator and Copy. Each item is linked to its
     * shortcut so the menu shows the same accelerators as the keyboard bindings.
     */
    public void fillContextMenu(Menu menu) {
        TableOptions tableOptions = buildMenuState();
        boolean addSep = false;
        if (tableOptions.canAdd) {
            addSep = true;
            MenuItem addItem = new ContextMenuItem(menu, SWT.NONE);
            addItem.setText("Add Files...");
            addItem.setImage(IconManager.getIcon(IconKey.Add));
            ShortcutSupport.setMenuAccelerator(addItem, ActionId.MAIN_MENU_GRIDFS_ADD_FILE);
            addItem.addSelectionListener(new AddFilesListener(this));
        }
        if (tableOptions.canRemove) {
            addSep = true;
            MenuItem removeDocsCommand = new ContextMenuItem(menu, SWT.NONE);
            removeDocsCommand.setText("Remove File(s)");
            removeDocsCommand.setImage(IconManager.getIcon(IconKey.Remove));
            ShortcutSupport.setMenuAccelerator(removeDocsCommand, ActionId.MAIN_MENU_GRIDFS_REMOVE_FILE);
            removeDocsCommand.addSelectionListener(new RemoveFilesListener(this));
        }
        if (tableOptions.canSave) {
            addSep = true;
            MenuItem saveItem = new ContextMenuItem(menu, SWT.NONE);
            saveItem.setText("Save To Disk...");
            saveItem.setImage(IconManager.getIcon(IconKey.Save));
            ShortcutSupport.setMenuAccelerator(saveItem, ActionId.MAIN_MENU_GRIDFS_SAVE_FILE);
            saveItem.addSelectionListener(new SaveToDiskListener(this));
        }
        if (tableOptions.canRename) {
            addSep = true;
            MenuItem renameItem = new ContextMenuItem(menu, SWT.NONE);
            renameItem.setText("Rename File...");
            renameItem.setImage(IconManager.getIcon(IconKey.Blank));
            ShortcutSupport.setMenuAccelerator(renameItem, ActionId.MAIN_MENU_GRIDFS_RENAME_FILE);
            renameItem.addSelectionListener(new RenameFileListener(this));
        }
        if (tableOptions.canView) {
            addSep = true;
            MenuItem viewItem = new ContextMenuItem(menu, SWT.NONE);
            viewItem.setText("View File");
            viewItem.setImage(IconManager.getIcon(IconKey.Search));
            ShortcutSupport.setMenuAccelerator(viewItem, ActionId.MAIN_MENU_GRIDFS_VIEW_FILE);
            viewItem.addSelectionListener(new ViewFileListener(this));
        }
        if (tableOptions.canEditMetadata) {
            addSep = true;
            MenuItem metadataItem = new ContextMenuItem(menu, SWT.NONE);
            metadataItem.setText("Edit metadata...");
            metadataItem.setImage(IconManager.getIcon(IconKey.DocumentEdit));
            ShortcutSupport.setMenuAccelerator(metadataItem, ActionId.MAIN_MENU_GRIDFS_EDIT_META_DATA);
            metadataItem.addSelectionListener(new EditMetadataListener(this));
        }
        // canAdd is always true, so at least one item precedes this separator.
        if (addSep) {
            addSep = false;
            new MenuItem(menu, SWT.SEPARATOR);
        }
        if (addSep) {
            new MenuItem(menu, SWT.SEPARATOR);
        }
        MenuItem refreshItem = new ContextMenuItem(menu, SWT.NONE);
        refreshItem.setText("Refresh View");
        refreshItem.setImage(IconManager.getIcon(IconKey.Run));
        ShortcutSupport.setMenuAccelerator(refreshItem, ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
        refreshItem.addSelectionListener(new ReloadPageListener(this));
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem copyItem = new ContextMenuItem(menu, SWT.NONE);
        copyItem.setText("Copy");
        copyItem.setImage(IconManager.getIcon(IconKey.Copy));
        ShortcutSupport.setMenuAccelerator(copyItem, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
        copyItem.addSelectionListener(new CopyValueListener(this));
    }

    /**
     * Does not rename anything itself: it opens in-place editing of column 0, the Name column,
     * whose editing support handles the new name.
     */
    public void renameSelectedFile() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems == null || selectionItems.length != 1) {
            return;
        }
        if (!(selectionItems[0].getData() instanceof GridFsFile)) {
            return;
        }
        // Editing uses the row's data object, which was checked above to be a GridFsFile.
        tableViewer.editElement(selectionItems[0].getData(), 0);
    }

    /**
     * Opens the selected file's metadata as JSON, starting from an empty document template when
     * the file has none, and sends the edited text to updateMetadata. The status display starts
     * only when updateMetadata returns true.
     */
    public void editMetadata() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems == null || selectionItems.length != 1) {
            return;
        }
        if (!(selectionItems[0].getData() instanceof GridFsFile)) {
            return;
        }
        GridFsFile file = (GridFsFile) selectionItems[0].getData();
        String initialText = file.getMetadata() == null
                ? "{\n    \n}"
                : valueFormatter.getDefaultFormatter().format(file.getMetadata(), FormatMode.NONE).text;
        int caretStart = 0;
        int caretEnd = 0;
        // Reopen the editor at the error position until the entered JSON parses
        while (true) {
            JsonInputDialog dialog = new JsonEditorDialog(getShell(), caretStart, caretEnd);
            dialog.setTitle(file.getName() + " - Metadata");
            dialog.setOkLabel("Update");
            dialog.setText(initialText);
            int code = dialog.open();
            // OK continues to the check below; a return code of 3 leaves the loop with initialText
            // set to null, which is what updateMetadata then receives, and every other code ends
            // the method without an update.
            if (code != Window.OK) {
                if (code != 3) {
                    return;
                }
                initialText = null;
                break;
            }
            // Keeping the entered text in initialText means a reopened editor shows what the user
            // typed, not the stored metadata; blank input becomes "{ }".
            initialText = dialog.getText();
            if (StringUtils.isBlank(initialText)) {
                initialText = "{ }";
            }
            try {
                appWindow.getMongoDbApp().validateJson(initialText);
            } catch (InvalidJsonException e) {
                MessageDialogs.showMessage(getShell(), "JSON Parse Error", e.getMessage() + " at line " + e.getLine() + ", col " + e.getColumn());
                // The caret of the next editor is placed at the error offset, for example offset
                // 42 puts it right where parsing stopped.
                caretStart = caretEnd = e.getOffset();
                continue;
            }
            break;
        }
        if (appWindow.getMongoDbApp().updateMetadata(getConnection(), getDatabaseName(), getCollectionName(), this, file, initialText)) {
            startStatusPresenter("Update metadata...", false);
        }
    }

    /**
     * Both setters change the selector and then persist the tab state.
     */
    public void setBucket(String bucket) {
        bucketSelector.selectBucket(bucket);
        persistState();
    }

    /**
     * Builds the title from the connection, the database and the bucket name, marked as a GridFS
     * tab.
     */
    @Override
    public void updateTabTitle() {
        TabTitles.update(
                tabItem,
                CollectionTabKind.GRID_FS,
                Connection2.ofDatabase(getConnection(), getDatabaseName()),
                Connection2.formatTitle(getConnection(), getDatabaseName(), getCollectionName(), ScopeKind.BUCKET));
    }

    @Override
    public String getCollectionName() {
        return bucketSelector.getBucketName();
    }

    public void setDatabase(String database) {
        bucketSelector.selectDatabase(database);
        persistState();
    }

    /**
     * Asks for one target folder for the whole selection. If any selected file has a null or empty
     * name, the whole save stops with a message before anything is handed to the app; rows not
     * holding a GridFsFile are skipped.
     */
    public void saveToDisk() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems != null && selectionItems.length != 0) {
            DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.NONE);
            dialog.setText("Save To Disk");
            dialog.setMessage("Select the target directory");
            String directoryPath = dialog.open();
            // Null means the folder dialog was cancelled.
            if (directoryPath == null) {
                return;
            }
            List files = new ArrayList();
            for (TableItem item : selectionItems) {
                Object data = item.getData();
                if (data instanceof GridFsFile) {
                    GridFsFile file = (GridFsFile) data;
                    if (Strings.isNullOrEmpty(file.getName())) {
                        MessageDialogs.showMessage(getShell(), "Save To Disk", "A file in your selection does not have a file name.\n\nPlease rename it first.");
                        return;
                    }
                    files.add(file);
                }
            }
            appWindow.getMongoDbApp().saveFilesToDisk(getConnection(), getDatabaseName(), getCollectionName(), this, files, directoryPath);
        }
    }

    /**
     * After confirmation, hands every selected GridFsFile to the app for removal and shows the
     * status display with cancel enabled.
     */
    public void removeFiles() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems == null || selectionItems.length == 0) {
            return;
        }
        // Only button 0, "&Remove files", goes ahead; any other answer returns.
        if (MessageDialogs.askChoice(getShell(), "Remove files", "Remove selected file(s) ?", 3, new String[]{"&Remove files", "&Cancel"}, 0) != 0) {
            return;
        }
        List files = new ArrayList();
        for (TableItem item : selectionItems) {
            Object data = item.getData();
            if (data instanceof GridFsFile) {
                files.add((GridFsFile) data);
            }
        }
        appWindow.getMongoDbApp().removeFiles(getConnection(), getDatabaseName(), getCollectionName(), this, files);
        startStatusPresenter("Removing files", true);
    }

    /**
     * Asks the two questions in order, each remembered under the same preference keys the
     * constructor reads; a cancel on either stops before the next question. Returns a Pair of the
     * path answer and the replace answer, or null when cancelled.
     */
    final Pair askAddOptions() {
        int pathAnswer = MessageDialogs.askChoiceRemembered(getShell(), "Add Files", "Add file(s) with absolute paths?", 3, "gridfs_add_abs_path", new String[]{"Add without path", "Add with path", IDialogConstants.CANCEL_LABEL}, 0, 2);
        if (pathAnswer != ANSWER_WITHOUT_PATH && pathAnswer != ANSWER_WITH_PATH) {
            return null;
        }
        int replaceAnswer = MessageDialogs.askChoiceRemembered(getShell(), "Add Files", "MongoDB allows you to store multiple files of the same name.\n\nDo you want to replace existing files with the same name?", 3, "gridfs_replace", new String[]{"Add as new files", "Replace existing files", IDialogConstants.CANCEL_LABEL}, 0, 2);
        if (replaceAnswer != ANSWER_ADD_NEW && replaceAnswer != ANSWER_REPLACE) {
            return null;
        }
        return new Pair(Integer.valueOf(pathAnswer), Integer.valueOf(replaceAnswer));
    }

    /**
     * Lets the user pick several files, asks the two add options, then hands the files to the app
     * with the two answers turned into booleans and shows the status display with cancel enabled.
     */
    public void addFiles() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        List<File> selection = new FileChooser(getShell(), "Add Files")
                .filter(FileFilters.ALL_FILES)
                .directory(lastDirectory)
                .openMultiple();
        if (selection.isEmpty()) {
            return;
        }
        Pair answers = askAddOptions();
        if (answers == null) {
            return;
        }
        // Updated only once both questions are answered, so a cancelled add leaves the remembered
        // folder unchanged.
        lastDirectory = selection.get(0).getParent();
        appWindow.getMongoDbApp().addFiles(
                getConnection(),
                getDatabaseName(),
                getCollectionName(),
                this,
                selection,
                ((Integer) answers.getFirst()).intValue() == ANSWER_WITH_PATH,
                ((Integer) answers.getSecond()).intValue() == ANSWER_REPLACE);
        startStatusPresenter("Adding files", true);
    }

    /**
     * Opens the one selected file with the default viewer after a remembered confirmation; the
     * cancel button at index 1, or any other answer but 0, stops here.
     */
    public void viewFile() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems == null || selectionItems.length != 1) {
            return;
        }
        if (!(selectionItems[0].getData() instanceof GridFsFile)) {
            return;
        }
        GridFsFile file = (GridFsFile) selectionItems[0].getData();
        int answer = MessageDialogs.askChoiceRemembered(getShell(), "View File", file.getName() + "\n\nOpen with default viewer?", 3, "gridfs_confirm_view", new String[]{"View file", IDialogConstants.CANCEL_LABEL}, 0, 1);
        if (answer != 0) {
            return;
        }
        appWindow.getMongoDbApp().openFile(getConnection(), getDatabaseName(), getCollectionName(), this, file);
        startStatusPresenter("Opening file", false);
    }

    /**
     * The label is laid out again because its width follows the new text.
     */
    private void setStatusText(String text) {
        statusLabel.setText(text);
        statusComposite.layout(true, true);
    }

    /**
     * With one selected row holding a file, shows its name; with one row holding something else,
     * leaves the label as it was; with none or several rows, shows a count such as "0 …" or "3 …"
     * followed by the pluralized word and "selected".
     */
    final void updateStatusText() {
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems.length == 1) {
            if (selectionItems[0].getData() instanceof GridFsFile) {
                setStatusText(((GridFsFile) selectionItems[0].getData()).getName());
            }
        } else {
            setStatusText(String.format("%d " + TextUtils.pluralize("file", selectionItems.length) + " selected", Integer.valueOf(selectionItems.length)));
        }
    }

    /**
     * Copies the focused column's value of each selected file, one value per line with no trailing
     * newline, and skips files whose value is null. With two files selected and the Name cell
     * focused, the text is the two names separated by a newline.
     */
    public void copyValue() {
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        TableItem[] selectionItems = fileTable.getSelection();
        if (selectionItems == null || selectionItems.length == 0) {
            return;
        }
        Pair columnInfo = getFocusedColumn();
        if (columnInfo == null) {
            return;
        }
        ColumnType columnType = (ColumnType) columnInfo.getFirst();
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (TableItem selectionItem : selectionItems) {
            if (selectionItem.getData() instanceof GridFsFile) {
                GridFsFile file = (GridFsFile) selectionItem.getData();
                String value = null;
                // Guards the case where getFocusedColumn found a title outside the map.
                if (columnType != null) {
                    value = cellText(file, columnType);
                }
                if (value != null) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append('\n');
                    }
                    sb.append(value);
                }
            }
        }
        // Copies only when the first selected row holds a file and at least one value was
        // collected; a clipboard failure is reported instead of thrown.
        if (selectionItems[0].getData() instanceof GridFsFile && sb.length() > 0) {
            try {
                ClipboardUtils.copyText(sb.toString());
            } catch (Exception e) {
                MessageDialogs.showMessage(getShell(), "Copy Value", "Could not copy value:\n\n" + e.getMessage());
            }
        }
    }

    /**
     * Returns a Pair of the focused column's type and its header title, or null when no cell has
     * the focus. The type is looked up from the title only when the column index is below the
     * number of mapped titles, currently five, and is null otherwise.
     */
    private Pair getFocusedColumn() {
        ViewerCell focusedCell = tableViewer.getColumnViewerEditor().getFocusCell();
        if (focusedCell == null) {
            return null;
        }
        int columnId = focusedCell.getColumnIndex();
        String title = tableViewer.getTable().getColumn(columnId).getText();
        if (columnId < columnTitles.size()) {
            return new Pair(columnTitles.inverse().get(title), title);
        }
        return new Pair(null, title);
    }

    private ColumnType getFocusedColumnType() {
        Pair focusedColumn = getFocusedColumn();
        return focusedColumn != null ? (ColumnType) focusedColumn.getFirst() : null;
    }

    // Shows the status bar only if the operation is still running after a short delay, then polls the progress
    private void startStatusPresenter(String statusText, boolean enableCancel) {
        if (statusThread != null) {
            statusThread.interrupt();
        }
        progressValue = 0;
        progressBar.setSelection(0);
        Display display = getDisplay();
        // Captured in the lambdas below; each check compares it with the live counter, so a newer
        // operation or a finish makes this thread and its pending UI updates do nothing.
        int generation = statusGeneration + 1;
        statusGeneration = generation;
        Runnable runnable = () -> {
            try {
                Thread.sleep(500L);
                if (Thread.currentThread().isInterrupted()) {
                    Logger.debug("Status thread terminated");
                    return;
                } else if (statusGeneration != generation) {
                    Logger.debug("Status thread terminated");
                    return;
                } else {
                    // Widgets may only be touched on the UI thread, so the thread queues the work
                    // on the display and checks there again for disposal and generation.
                    display.asyncExec(() -> {
                        if (isDisposed()) {
                            return;
                        } else if (statusGeneration == generation) {
                            setStatusVisible(true);
                            statusLabel.setText(statusText);
                            statusToolBar.setVisible(true);
                            statusToolBar.setEnabled(enableCancel);
                            statusComposite.layout(true);
                        }
                    });
                    while (true) {
                        Thread.sleep(250L);
                        if (Thread.currentThread().isInterrupted()) {
                            Logger.debug("Status thread terminated");
                            return;
                        } else if (statusGeneration != generation) {
                            Logger.debug("Status thread terminated");
                            return;
                        } else {
                            display.asyncExec(() -> {
                                if (isDisposed()) {
                                    return;
                                } else if (statusGeneration == generation) {
                                    if (progressValue > 0) {
                                        progressBar.setSelection(progressValue);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (InterruptedException e) {
                Logger.debug("Status thread terminated");
            }
        };
        // Set on the UI thread before the thread starts, so guards in later actions see the
        // operation as running at once.
        busy = true;
        statusThread = new NamedThread(runnable, "DelayedStatusPresenter-GridFS " + generation);
        statusThread.start();
    }

    /**
     * Cancels the running task, if any, so the app stops reporting to this tab.
     */
    final void unregisterListener() {
        if (busy) {
            appWindow.getMongoDbApp().cancelTask(this);
        }
    }

    /**
     * Hands the rename to the app and shows the status display without a cancel option; a null
     * file is ignored.
     */
    void renameFile(GridFsFile file, String newName) {
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
        } else if (file != null) {
            appWindow.getMongoDbApp().renameFile(getConnection(), getDatabaseName(), getCollectionName(), this, file, newName);
            startStatusPresenter("Renaming file", false);
        }
    }

    /**
     * Ends the running operation's display: stops the status thread, bumps the generation so
     * queued UI updates do nothing, clears busy, hides the progress bar and cancel button, and
     * shows the selection status again.
     */
    @Override
    public void onOperationFinished() {
        if (isDisposed() || disposed) {
            return;
        }
        if (statusThread != null) {
            statusThread.interrupt();
        }
        statusGeneration++;
        busy = false;
        setStatusVisible(false);
        statusToolBar.setVisible(false);
        updateStatusText();
        statusComposite.layout(true);
    }

    /**
     * Takes the page as the current one and writes its offset and limit back into the fields, so
     * they show the values the query used. First and previous are enabled only when offset is
     * above 0, next and last only when the page reports more files; for offset 0 with more files,
     * only next and last are enabled.
     */
    @Override
    public void onPageLoaded(FilePage page) {
        if (isDisposed() || disposed) {
            return;
        }
        currentPage = page;
        skipText.setText(String.valueOf(page.offset));
        limitText.setText(String.valueOf(page.limit));
        firstPageItem.setEnabled(page.offset > 0);
        prevPageItem.setEnabled(page.offset > 0);
        nextPageItem.setEnabled(page.hasMore());
        lastPageItem.setEnabled(page.hasMore());
        tableViewer.setInput(page.files);
        updateStatusText();
        // After a reload typed in a search or paging field, the focus stays in that field so
        // typing can go on.
        if (!typedReload) {
            fileTable.setFocus();
        }
    }

    /**
     * Updates the current page's list only: with addToTop true, files of the same name are removed
     * first, then the file is appended to the end. The table shows the change after the next
     * refreshTable.
     */
    @Override
    public void onFileAdded(GridFsFile file, boolean addToTop) {
        if (currentPage == null) {
            return;
        }
        if (addToTop) {
            currentPage.removeByName(file.getName());
        }
        currentPage.files.add(file);
    }

    /**
     * Refreshes all labels from the current input, picking up changes made to the page list by the
     * callbacks above.
     */
    @Override
    public void refreshTable() {
        if (isDisposed() || disposed) {
            return;
        }
        tableViewer.refresh(true);
    }

    /**
     * After refreshing, selects the given file and scrolls it into view; null only refreshes.
     */
    @Override
    public void onFileSelected(GridFsFile file) {
        refreshTable();
        if (file != null) {
            tableViewer.setSelection(new StructuredSelection(file), true);
        }
    }

    /**
     * Re-parses the skip field with the last skip as fallback and runs the query from there, so a
     * refresh keeps the current position.
     */
    @Override
    public void reloadPage() {
        lastSkip = IntTextUtil.parseClamped(skipText, lastSkip);
        runQuery(lastSkip);
    }

    @Override
    public void refresh() {
        reloadPage();
    }

    /**
     * Reads the limit, persists the state, then calls the find method matching searchType with the
     * search text, skip, limit and sort settings. A false return means the text was not valid for
     * that search, so a message is shown, the input gets the focus and no status display starts;
     * otherwise the display starts with cancel enabled.
     */
    final void runQuery(int skip) {
        // Cleared on every query, so only the typed shortcuts, which set it again after this call,
        // keep the focus in their field.
        typedReload = false;
        if (!AppInfo.isFeatureEnabled(getShell(), AppFeature.GRIDFS_TAB)) {
            return;
        }
        if (busy) {
            MessageDialogs.showMessage(getShell(), "Busy", "Previous operation still running!");
            return;
        }
        int limit = IntTextUtil.parseClamped(limitText, lastLimit);
        lastLimit = limit;
        persistState();
        if (searchType == FilterCriterion.ID) {
            if (!appWindow.getMongoDbApp().findFileById(getConnection(), getDatabaseName(), getCollectionName(), this, searchInput.getText().getText(), skip, limit, sortField, sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid file object id.");
                searchInput.getText().setFocus();
                return;
            }
        } else if (searchType == FilterCriterion.UPLOADED_AFTER || searchType == FilterCriterion.UPLOADED_BEFORE) {
            if (!appWindow.getMongoDbApp().findFilesByDate(getConnection(), getDatabaseName(), getCollectionName(), this, searchInput.getText().getText(), searchType == FilterCriterion.UPLOADED_AFTER, skip, limit, sortField, sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid date format");
                searchInput.getText().setFocus();
                return;
            }
        } else if (searchType != FilterCriterion.SMALLER && searchType != FilterCriterion.LARGER) {
            if (!appWindow.getMongoDbApp().findFilesByName(getConnection(), getDatabaseName(), getCollectionName(), this, searchInput.getText().getText(), skip, limit, sortField, sortOrder)) {
                MessageDialogs.showMessage(getShell(), "Find Files", "Invalid partial filename.");
                searchInput.getText().setFocus();
                return;
            }
        } else if (!appWindow.getMongoDbApp().findFilesBySize(getConnection(), getDatabaseName(), getCollectionName(), this, searchInput.getText().getText(), searchType == FilterCriterion.LARGER, skip, limit, sortField, sortOrder)) {
            MessageDialogs.showMessage(getShell(), "Find Files", "Invalid file size format");
            searchInput.getText().setFocus();
            return;
        }
        startStatusPresenter("Retrieving files...", true);
    }

    /**
     * Only stores the value; the status thread moves it into the progress bar on the UI thread.
     */
    @Override
    public void setProgress(int percent) {
        progressValue = percent;
    }

    /**
     * Removes the file from the current page list; the table changes on its next refresh.
     */
    @Override
    public void onFileRemoved(GridFsFile file) {
        if (currentPage == null) {
            return;
        }
        currentPage.files.remove(file);
    }

    @Override
    public String getDatabaseName() {
        return bucketSelector.getDatabaseName();
    }

    /**
     * A width hint of 0 collapses the progress bar in the layout, and -1 (SWT.DEFAULT) gives it
     * its natural width again.
     */
    private void setStatusVisible(boolean visible) {
        ((GridData) progressBar.getLayoutData()).widthHint = visible ? -1 : 0;
        progressBar.setVisible(visible);
        statusComposite.layout();
    }

    /**
     * Reacts only when the change concerns this tab's connection and database, and either names no
     * bucket or names this tab's bucket; then the scope is reset and the selector reconnected. A
     * change in another database of the same connection is ignored.
     */
    @Override
    public void onDatabaseChanged(Connection2 connection, String database, String bucket) {
        if (connection != null && getConnectionId() != null && getConnectionId().equals(connection.getId())
                && getDatabaseName() != null && getDatabaseName().equals(database)
                && (bucket == null || getCollectionName() != null && getCollectionName().equals(bucket))) {
            resetScope(getCollectionName(), ScopeKind.BUCKET, "");
            bucketSelector.setConnection(getConnection());
        }
    }

    /**
     * Collects the tab state into a new GridFsViewTab2: the inherited tab state, the selector, the
     * paging and search values, and the database and bucket names with null stored as "".
     */
    public final GridFsViewTab2 saveState() {
        GridFsViewTab2 tabSave = new GridFsViewTab2();
        putTabState(tabSave);
        saveSearchState(tabSave);
        savePagingState(tabSave);
        tabSave.put("database", Strings.nullToEmpty(getDatabaseName()));
        tabSave.put("bucket", Strings.nullToEmpty(getCollectionName()));
        return tabSave;
    }

    private void saveSearchState(GridFsViewTab2 tabSave) {
        tabSave.putSelector(bucketSelector);
    }

    /**
     * Stores the raw text of the skip and limit fields together with the last parsed values, so a
     * restored tab shows exactly what was typed.
     */
    private void savePagingState(GridFsViewTab2 tabSave) {
        tabSave.put("sortOrder", sortOrder);
        tabSave.put("absolutePath", absolutePath);
        tabSave.put("replaceFiles", replaceFiles);
        tabSave.put("confirmView", confirmView);
        tabSave.put("skip", skipText.getText());
        tabSave.put("limit", limitText.getText());
        tabSave.put("lastSkip", lastSkip);
        tabSave.put("lastLimit", lastLimit);
        tabSave.put("prevDate", prevDate);
        tabSave.put("prevId", prevId);
        tabSave.put("prevName", prevName);
        tabSave.put("prevSize", prevSize);
        tabSave.put("lastSearchType", searchType.name());
    }

    /**
     * Every key written by savePagingState must be present: a missing number or flag makes
     * unboxing throw NullPointerException, and a missing search type makes valueOf fail. The
     * remembered texts and searchType are set before rebuildSearchInput, so the new input shows
     * the text saved for that search kind.
     */
    private void restoreState(GridFsViewTab2 tabSave) {
        setSortOrder((Integer) tabSave.get("sortOrder"));
        absolutePath = ((Boolean) tabSave.get("absolutePath")).booleanValue();
        replaceFiles = ((Boolean) tabSave.get("replaceFiles")).booleanValue();
        confirmView = ((Boolean) tabSave.get("confirmView")).booleanValue();
        skipText.setText((String) tabSave.get("skip"));
        limitText.setText((String) tabSave.get("limit"));
        lastSkip = ((Integer) tabSave.get("lastSkip")).intValue();
        lastLimit = ((Integer) tabSave.get("lastLimit")).intValue();
        prevDate = (String) tabSave.get("prevDate");
        prevId = (String) tabSave.get("prevId");
        prevName = (String) tabSave.get("prevName");
        prevSize = (String) tabSave.get("prevSize");
        searchType = FilterCriterion.valueOf((String) tabSave.get("lastSearchType"));
        rebuildSearchInput();
    }

    /**
     * Each call builds a fresh snapshot through saveState.
     */
    @Override
    public AbstractQueryBuilder getState() {
        return saveState();
    }
}
