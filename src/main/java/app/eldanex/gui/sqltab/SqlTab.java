/*
 * Hosts an SWT tab where the user edits SQL text, runs or explains one statement against a MongoDB
 * connection, and browses the results below the editor. The constructor builds the connection bar,
 * the toolbar and a vertical split holding the code editor and a results folder. A run parses the
 * selection or the statement under the caret, stores the resulting PageRequest in currentResult
 * and calls showResults. showResults loads a find query into the live view, or runs an aggregate
 * query on a worker thread and builds a cursor view back on the UI thread. The modified, unsaved
 * and filePath flags drive the tab title and tabState, while focusArea records whether the results
 * folder is active. saveState writes the keys that the restoring constructor reads back.
 */
package app.eldanex.gui.sqltab;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.mongodb.client.MongoCursor;

import java.io.File;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ConnectionBarComposite;
import app.eldanex.gui.LoadFileToolItem;
import app.eldanex.gui.ScopeKind;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.bookmarks.ItemManager;
import t3.eldanex.gui.bookmarks.BookmarkKind;
import t3.eldanex.gui.dialogs.TextFileTab;
import t3.eldanex.gui.dialogs.SaveQueryDialog;
import t3.eldanex.gui.dialogs.SqlTabState;
import t3.eldanex.gui.intellishell.EditorToolbar;
import t3.eldanex.gui.hints.icons.HintIcons;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.querycode.QueryCodeWidget;
import t3.eldanex.gui.querycode.TabKind;
import t3.eldanex.gui.saving.SaveableTab;
import t3.eldanex.gui.tour.FeatureTour;
import t3.eldanex.mongodb.sql.completion.SqlCompletionContext;
import t3.eldanex.mongodb.sql.completion.SqlProposalProvider;
import app.utils.AppFeature;
import app.utils.AppInfo2;
import app.utils.DocType;
import app.utils.AppInfo;
import app.utils.FileBackedTab;
import app.utils.NamedThread;
import app.utils.QueryResult;
import app.utils.Refreshable;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import app.utils.Tab;
import app.utils.CollectionTabKind;
import app.utils.TabTitles;
import app.utils.TextUtils;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.bookmark.ui.BookmarkOwner;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.bookmark.ui.QueryTabType;
import t3.utils.bookmark.ui.dialogs.SaveChoiceDialog;
import app.utils.connman.Connection2;
import app.utils.docsview.BaseDocsView;
import app.utils.docsview.ExportableResults;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.docsview.cursor.CursorDocsView;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain2.ProfilerPlanTab;
import t3.utils.explain2.TabType;
import t3.utils.export.ExportListener;
import t3.utils.files.FileActions;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.FocusTarget;
import app.utils.gui.RefreshableTab;
import app.utils.gui.ResultsFolderTab;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import app.utils.indextree.CollectionItem;
import t3.utils.parsing.ParseException;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;
import t3.utils.store.PropertiesSavedListener;
import t3.utils.ad.types.ExperimentGroup;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.sql.mongo.SqlStatementList;
import t3.utils.sql.mongo.CollectionNameRules;
import t3.utils.sqlmongo.SqlStatement;
import t3.utils.sql.mongo.errors.SqlSyntaxException;
import t3.utils.sql.mongo.session.SessionOptions;
import t3.utils.sql.mongo.session.SqlSessionManager;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.ProgressAnimation;
import t3.utils.swt.SplitPane;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.ConnectionTabContent;
import t3.utils.ar.tabs.ContentTabItem;

/**
 * A connection tab that plays several roles at once: text file holder, bookmark-saving tab,
 * exporter of its current results and owner of a results folder for keyboard navigation.
 */
public final class SqlTab extends ConnectionTabContent
        implements TextFileTab, SaveableTab<SqlBookmarkEntry>,
        FileBackedTab, Tab, Refreshable, SavableTab, ExportableResults, RefreshableTab,
        ResultsFolderTab {

    /**
     * Used only as the initial title set in the constructor; logCollectionEvent later builds the
     * styled title from getTitle() plus the database and collection.
     */
    private final String sqlPrefix = "SQL: ";

    /**
     * Static, so every SQL tab shares one history; runStatement adds each statement it runs, and
     * createBookmarkDialog passes the same store to the history dialog.
     */
    private static SqlHistoryStore queryHistory = SqlHistoryStore.getInstance();
    /**
     * Store of saved queries shared by all tabs; isPersisted treats an entry as saved only when
     * this manager holds its id.
     */
    private static final ItemManager itemManager = ItemManager.QUERY_ITEMS;

    final AppWindow appWindow;

    QueryCodeWidget queryCodeTab;
    private CodeEditor sqlEditor;
    private final TabPane resultsTabs;
    CTabItem resultsTab;
    private Composite resultsHolder;
    private StackLayout resultsLayout;
    private CursorDocsView aggregateResults;
    private LiveCollectionView sqlResults;
    private Composite emptyPane;
    ProfilerPlanTab explainView;
    private CTabItem explainTab;
    private CodeEditor sqlTextViewer;
    /**
     * PageRequest of the last statement run, set in executeStatement and null before the first
     * run; showResults and getPersistedState branch on whether it is a FindQuery or an
     * AggregateQuery.
     */
    private PageRequest currentResult = null;
    /**
     * Becomes true once showResults has started loading currentResult, so later calls from tab
     * switches or exports do not run the same query again; executeStatement resets it to false for
     * each new statement.
     */
    private boolean resultPending;
    /**
     * Written on the UI thread before the aggregate worker starts, then read back on the UI thread
     * to fill the status bar once the cursor arrives.
     */
    private LocalDateTime startTime;
    /**
     * Null while the editor text is not tied to a file; getFileName and updateFileTitle fall back
     * to other titles in that case.
     */
    private String filePath = null;
    private boolean unsaved = false;
    /**
     * Set by the editor's modify listener on every text change and cleared after text is replaced
     * programmatically, so loaded or new content does not count as an edit.
     */
    private boolean modified = false;
    boolean explainShown = false;
    /**
     * Switched to RESULTS_TAB by the results folder's Activate listener and back by Deactivate;
     * getResultsFolder and focusNext/focusPrevious only act on the results tabs while it is
     * RESULTS_TAB.
     */
    FocusTarget focusArea = FocusTarget.TOP_LEVEL_TAB;

    private StyledText sqlText;
    private ToolItem runItem;
    private ToolItem explainItem;

    protected TabPane resultFolder;
    private BucketSelector connectionBar;
    private Runnable hintsRunnable;
    private SqlProposalProvider queryModel;
    private boolean autoSuggest;
    private SqlSessionManager connectionModel;
    private EditorToolbar hintsBar;
    private final SqlTabState tabState;
    ToolBar toolBar;
    private Composite editorPane;
    private Composite resultsPane;
    private ToolItem newItem;
    ToolItem saveItem;
    private ToolItem historyItem;
    private ToolItem viewItem;
    private SplitPane split;

    /**
     * Public entry point: constructs the tab with isForcedLoad false, so the feature tour may run,
     * then calls initialize, which must follow construction.
     */
    public static SqlTab create(Composite parent, int style,
                                final Connection2 connection2, final String database, final String collection, AppWindow appWindow, ContentTabItem tabItem) {
        SqlTab sqlTab = new SqlTab(parent, style, connection2, database, collection, appWindow, tabItem, false);
        sqlTab.initialize();
        return sqlTab;
    }

    private static final String TAB_NAME = "SqlTab";


    /**
     * The build order matters. The connection bar comes first because createQueryModel reads its
     * collection name. The toolbar comes before the editor because the editor's modify listener
     * calls refreshToolbarIcons, which uses runItem. hintsBar is created in buildEditor before
     * initHints binds its items.
     */
    private SqlTab(Composite parent, int style,
                   final Connection2 connection, final String database, final String collection, AppWindow appWindow, ContentTabItem tabItem, boolean isForcedLoad) {
        super(parent, style, connection);

        // The database may be an empty string, which the restoring constructor can pass, but not
        // null.
        Preconditions.checkNotNull(database, "database");
        Preconditions.checkNotNull(appWindow, "app window");

        tabItem.setControl(this);
        tabState = new SqlTabState(this, tabItem);
        this.setTitle(this.sqlPrefix);

        this.appWindow = appWindow;
        autoSuggest = AppSettings.getInstance().isAutoSuggestEnabled();

        // main layout of this composite
        setLayout(WidgetFactory.compactLayout().build());

        // register as tab viewer to receive tree list updates
        AppWindow.getInstance().getNavigator().register(this);
        // Paired with the register call above, so the navigator stops sending tree updates to a
        // disposed tab.
        addDisposeListener(disposeEvent ->
                AppWindow.getInstance().getNavigator().unregister(SqlTab.this));

        buildConnectionBar(this, database, collection);
        UiThread.applyBackground(this);
        buildToolbar(this);

        // add a vertical sash form to pull the components up and down
        split = new SplitPane(this, SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.fill().grab(true, true).build());

        // The proposal provider must exist before buildEditor, because the CodeEditor receives it
        // at construction.
        queryModel = new SqlProposalProvider(createQueryModel(), autoSuggest);
        buildEditor(split, collection);

        // results area below the editor
        resultsPane = new Composite(split, SWT.NONE);
        resultsPane.setLayout(WidgetFactory.compactLayout().extendedMargins(8, 8, 0, 8).build());
        resultsTabs = buildResultsTabs(resultsPane);
        resultsTabs.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        // The results folder gets an ExplainStatementListener as well, the same listener class the
        // Explain toolbar button uses.
        resultsTabs.addSelectionListener(new ExplainStatementListener(this));

        // place the results panel at the bottom
        split.setWeights(1, 2);
        split.setSashWidth(UiThread.scale(8));

        // set cursor
        UiThread.asyncExec(sqlEditor, (Runnable) sqlEditor::setFocus);

        // Setting the default "select * from" text in buildEditor fired the modify listener and
        // marked the tab modified; this resets it so a fresh tab is not reported as needing a
        // save.
        setModified(false);
        refreshToolbarIcons();

        // refresh toolbar icons on property changes
        PropertiesSavedListener propertiesSavedListener = propertyNames -> UiThread.execInUi(this, (Runnable) () -> {
            if (propertyNames.contains("shortcutManager")) {
                refreshToolbarIcons();
            }
        });
        AppSettings.getInstance().addPropertiesSavedListener(propertiesSavedListener);
        addDisposeListener(disposeEvent ->
                AppSettings.getInstance().removePropertiesSavedListener(propertiesSavedListener));

        tabItem.setShowClose(true);
        tabItem.setControl(this);

        initTitle();
        initHints();
        // Restored tabs pass isForcedLoad true and never start the tour.
        if (!isForcedLoad) showFeatureTour();
    }

    /**
     * Runs the tour at most once per settings store: variant "A" skips it, and the usage counter
     * is set to 1 before the tour starts, so later tabs return early. Steps 0 to 4 go welcome,
     * editor, toolbar, results, finish, each tied to the widget it highlights.
     */
    private void showFeatureTour() {
        if (AppSettings.getInstance().getVariant(ExperimentGroup.FeatureTour).equals("A")) {
            return;
        }
        if (AppSettings.getInstance().getUsageCounters().getInt("feature_tour_sql_tab") == 1) {
            return;
        }
        AppSettings.getInstance().getUsageCounters().putInt("feature_tour_sql_tab", 1);
        FeatureTour.init(getShell());
        FeatureTour.getInstance().showWelcome();
        getShell().addControlListener(new WindowResizeListener(this));
        // tour steps in order
        FeatureTour.getInstance().addStep(0, () -> FeatureTour.getInstance().showWelcome(), null);
        FeatureTour.getInstance().addStep(1, () -> FeatureTour.getInstance().highlightEditor(editorPane), editorPane);
        FeatureTour.getInstance().addStep(2, () -> FeatureTour.getInstance().highlightToolBar(toolBar), toolBar);
        FeatureTour.getInstance().addStep(3, () -> FeatureTour.getInstance().highlightResults(resultsPane), resultsPane);
        FeatureTour.getInstance().addStep(4, () -> FeatureTour.getInstance().showFinish(), null);
    }

    /**
     * Builds the bordered editor pane, the hints bar, the keyboard shortcuts and the context menu.
     * When a collection is given it seeds the text, so the user can run a query at once.
     */
    private void buildEditor(Composite parent, String collection) {
        Composite queryPanel = new Composite(parent, SWT.NONE);
        queryPanel.setLayout(WidgetFactory.compactLayout().spacing(8, 0).build());

        editorPane = new Composite(queryPanel, SWT.NONE);
        editorPane.setLayout(WidgetFactory.compactLayout().spacing(1, 1).build());
        editorPane.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        editorPane.addPaintListener(paintEvent ->
                UiThread.paintBorder(paintEvent.gc, editorPane));
        // make sql text editor
        sqlEditor = new CodeEditor(editorPane, SWT.NONE,
                CodeFormat.SQL, 6, queryModel);
        sqlEditor.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
        sqlEditor.addEditorFocusListener(new TopLevelFocusListener(this));
        setWidgetId(sqlEditor, "sqlEditor");

        hintsBar = new EditorToolbar(editorPane, sqlEditor, 10);

        sqlText = sqlEditor.getSourceViewer().getTextWidget();
        // Every keystroke or programmatic setText marks the tab modified; code that replaces the
        // text must call setModified(false) afterwards, not before.
        sqlText.addModifyListener(modifyEvent -> {
            setModified(true);
            refreshToolbarIcons();
        });

        // register keyboard listeners
        ShortcutTable shortcuts = buildShortcuts();
        ShortcutListeners.install(sqlText, shortcuts);
        sqlText.addSelectionListener(new RefreshToolbarIconsListener(this));

        // Names that are not plain identifiers are wrapped in brackets: collection "orders" gives
        // "select *\nfrom orders;\n", while a name that CollectionNameRules rejects as plain is
        // written as "[name]".
        if (!StringUtils.isBlank(collection)) {
            String collectionPart = CollectionNameRules.isPlainName(collection) ?
                    collection : '[' + collection + ']';
            sqlText.setText("select *\nfrom " + collectionPart + ";\n");
            // Puts the caret right after "select *", offset 8, ready for the user to replace the
            // star with field names.
            sqlText.setCaretOffset("select *".length());
        }

        Menu menu = sqlEditor.getContextMenu();
        menu.addMenuListener(new StatementMenuListener(this, menu));
    }

    /**
     * Has the side effect of assigning connectionModel; the options snapshot the current
     * connection, database and collection, and rebuildResults or executeStatement update them
     * later.
     */
    private SqlCompletionContext createQueryModel() {
        // make query model for auto complete proposals
        connectionModel = new SqlSessionManager(null);
        connectionModel.setOptions(new SessionOptions(getConnection(), getDatabaseName(), connectionBar.getCollectionName()));
        return new SqlCompletionContext(connectionModel);
    }

    public BucketSelector getConnectionBar() {
        return connectionBar;
    }

    /**
     * Keeps the existing completion session and swaps its options when one exists. Only when
     * connectionModel is null does it create a new provider and install it in the editor.
     */
    public void rebuildResults() {
        if (connectionModel != null) {
            connectionModel.setOptions(new SessionOptions(getConnection(), getDatabaseName(), connectionBar.getCollectionName()));
        } else {
            queryModel = new SqlProposalProvider(createQueryModel(), autoSuggest);
            sqlEditor.setProposalProvider(queryModel);
        }
    }

    /**
     * Restoring constructor: reads back the keys written by saveState ("style",
     * "connectionInfo.database", "connectionInfo.collection", "selectedResultsTabIndex",
     * "showAutomaticProposals"). It starts with a null connection; the restoreConnection callback
     * later sets it on the bar and rebuilds the completion options.
     */
    SqlTab(SqlTabType sqlType, TabContext ctx) {
        this((Composite) ctx.get("parent"), (Integer) sqlType.get("style"),
                null,
                (String) sqlType.get("connectionInfo.database"),
                (String) sqlType.get("connectionInfo.collection"),
                (AppWindow) ctx.get("appWindow"),
                (ContentTabItem) ctx.get("tabItem"), true);

        beginRestore();
        restoreSelectedTab(sqlType);
        restoreBaseState(sqlType);
        restoreQueryState(sqlType);

        // The saved auto-suggest flag overrides the value read from settings only when the key
        // exists.
        if (sqlType.get("showAutomaticProposals") != null) {
            autoSuggest = (Boolean) sqlType.get("showAutomaticProposals");
            queryModel.setAutoActivation(autoSuggest);
        }

        // Redraws the auto-suggest check icon so it reflects the restored flag.
        hintsRunnable.run();
        restoreConnection(sqlType, (Consumer<Connection2>) connection2 -> {
            connectionBar.setConnection(connection2);
            getParent().redraw();
            rebuildResults();
        });
    }

    /**
     * Rebuilds the styled tab title as base title plus formatted database, appending ".collection"
     * only when the setting allows it and a name is given, and does nothing once the tab item is
     * disposed.
     */
    @Override
    public void logCollectionEvent(String collectionName) {
        ContentTabItem ti = getTabItem();
        if (UiThread.isDisposed(ti)) {
            return;
        }

        // update the tab title
        StyledString styledTitle = new StyledString();
        styledTitle.append(getTitle());
        styledTitle.append(Connection2.formatDatabase(getConnection(), getDatabaseName()));
        if (AppSettings.getInstance().isShowCollectionInTitle() && !Strings.isNullOrEmpty(collectionName)) {
            styledTitle.append(".");
            styledTitle.append(Connection2.formatCollection(getConnection(), getDatabaseName(), collectionName));
        }
        ti.setStyledTitle(styledTitle);
        ti.setStyledToolTip(styledTitle);

        refreshTitleModified();
    }

    /**
     * The BucketSelector is the source of truth for database and collection names: getDatabaseName
     * and getCollectionName both read from it.
     */
    private void buildConnectionBar(Composite parent, String database, String collection) {
        Composite connectionPanel = new Composite(parent, SWT.NONE);
        connectionPanel.setLayout(WidgetFactory.compactLayout().extendedMargins(8, 8, 5, 5).build());
        connectionPanel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        connectionBar = BucketSelector.create(
                connectionPanel, getConnection(), database, collection, ScopeKind.COLLECTION, Optional.empty());
        connectionBar.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
    }

    /**
     * Toolbar order: Run, Explain, separator, New, Load, Save drop-down, History (only with saved
     * queries enabled), then the editor/results toggle. The Save label reads "Save query" or "Save
     * file" depending on the same feature flag.
     */
    private void buildToolbar(Composite parent) {
        Composite toolbarPanel = new Composite(parent, SWT.NONE);
        toolbarPanel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        toolbarPanel.setLayout(WidgetFactory.defaultLayout().columns(6).margins(0, 0).spacing(8, 5)
            .build());

        // toolbar
        toolBar = WidgetFactory.TOOLBAR.create(toolbarPanel);
        toolBar.setLayoutData(GridDataBuilder.fill().align(1, SWT.CENTER).build());

        runItem = new ToolItem(toolBar, SWT.PUSH);
        runItem.setText("Run statement");
        runItem.addSelectionListener(new RunStatementListener(this));

        UiThread.addSpacer(toolBar, 4);
        explainItem = new ToolItem(toolBar, SWT.PUSH);
        explainItem.setText("Explain statement");
        explainItem.addSelectionListener(new ExplainStatementListener(this));

        UiThread.addSeparator(toolBar);
        newItem = new ToolItem(toolBar, SWT.PUSH);
        newItem.setText("New");
        newItem.setImage(IconManager.get(IconKey.DocumentAdd));
        ShortcutSupport.bind(newItem,
                "New query",
                ActionId.SQL_NEW_SCRIPT);
        newItem.addSelectionListener(new NewScriptListener(this));

        UiThread.addSpacer(toolBar, 4);
        // The popup menu is parented to the shell, not to this composite, so it would outlive the
        // tab without the dispose listener below; the Save drop-down opens the same menu.
        final Menu menu = new Menu(getShell(), SWT.POP_UP);
        addDisposeListener(disposeEvent -> menu.dispose());
        UiThread.attachMenu(toolBar, menu);
        menu.addMenuListener(new TabMenuListener(this, menu));

        // The three callbacks cover loading a saved query, loading a file, and loading an item
        // picked directly from the drop-down list.
        new LoadFileToolItem(toolBar, itemManager,
                this::loadQuery,
                this::loadFile,
                this::loadSelectedItem);

        boolean bookmarkMode = AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY);
        saveItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        saveItem.setText(bookmarkMode ? "Save query" : "Save file");
        saveItem.setImage(IconManager.get(IconKey.Save));
        saveItem.addSelectionListener(new SaveDropdownListener(this, menu));
        ShortcutSupport.bind(saveItem,
                "Save the current query",
                ActionId.MAIN_MENU_QUERY_SAVE_QUERY);

        if (AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            UiThread.addSpacer(toolBar, 4);
            historyItem = new ToolItem(toolBar, SWT.NONE);
            historyItem.setImage(IconManager.get(IconKey.History));
            historyItem.setText("Query history");
            historyItem.setToolTipText("Search query history");
            historyItem.addSelectionListener(new ShowHistoryListener(this));
        }

        UiThread.addSpacer(toolBar, 4);
        viewItem = new ToolItem(toolBar, SWT.PUSH);
        viewItem.setImage(IconManager.get(IconKey.CollapseUp));
        viewItem.setToolTipText("Hide the editor and show only the results");
        viewItem.addSelectionListener(new ToggleViewListener(this));
    }

    /**
     * Shows only the results (the editor hidden), or the editor above the results again.
     */
    void toggleView() {
        boolean resultsOnly = split.getMaximizedControl() == null;
        split.setMaximizedControl(resultsOnly ? resultsPane : null);
        viewItem.setImage(IconManager.get(resultsOnly ? IconKey.ExpandDown : IconKey.CollapseUp));
        viewItem.setToolTipText(resultsOnly ? "Show the editor above the results" : "Hide the editor and show only the results");
        if (!resultsOnly) {
            sqlEditor.setFocus();
        }
    }

    /**
     * Items picked from the load drop-down are treated as existing saved queries, so
     * applyLoadedItem records them with isExisting true.
     */
    private void loadSelectedItem(SqlBookmarkEntry sqlItem) {
        sqlText.setFocus();
        loadItem(sqlItem, true);
    }

    /**
     * The menu item is added only when saved queries are enabled; the ampersand marks the mnemonic
     * letter.
     */
    private void addLoadQueryMenu(Menu menu) {
        if (!AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Load query");
        item.setImage(IconManager.get(IconKey.Open));
        item.addListener(SWT.Selection, event -> loadQuery());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_QUERY_LOAD_QUERY);
    }

    @Override
    public void loadQuery() {
        // Both the SQL feature and the saved-queries feature are checked inside showBookmarks.
        showBookmarks();
    }

    private void addLoadFileMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);

        item.setText("&Load file");
        item.setImage(IconManager.get(IconKey.OpenFile));
        item.addListener(SWT.Selection, event -> loadFile());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_FILE_OPEN_FILE);
    }

    /**
     * Resets focus tracking to the tab itself before FileActions opens the file, so the action is
     * not treated as aimed at the results folder.
     */
    private void loadFile() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
            return;
        }

        focusArea = FocusTarget.TOP_LEVEL_TAB;
        FileActions.openFile(this);
    }

    private void addSaveQueryMenu(Menu menu) {
        if (!AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save query");
        item.setImage(IconManager.get(IconKey.Save));
        item.addListener(SWT.Selection, event -> saveQuery());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_QUERY_SAVE_QUERY);
    }

    @Override
    public boolean saveQuery() {
        if (!AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        return saveQuery(BookmarkSource.QUERY_SAVE_BUTTON);
    }

    @Override
    public boolean saveQuery(BookmarkSource source) {
        SqlBookmarkEntry sqlItem = currentSqlItem();
        if (sqlItem == null) return false;
        SqlBookmarkEntry previous = (SqlBookmarkEntry) tabState.getItem();

        if (isPersisted(previous)) {
            boolean result;
            switch (SaveChoiceDialog.open(getShell(),
                    previous.getDisplayName(), SqlBookmarkEntry.getTypeLabel())) {
                case SAVE:
                    result = overwriteItem(previous, sqlItem, source);
                    break;
                case CANCEL:
                    result = false;
                    break;
                default:
                    result = saveNewItem(sqlItem, false, source);
                    break;
            }
            return result;
        } else {
            return saveNewItem(sqlItem, false, source);
        }
    }

    final void addSaveQueryAsMenu(Menu menu) {
        if (!AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save query as");
        item.setImage(IconManager.get(IconKey.SaveAs));
        item.addListener(SWT.Selection, event -> saveQueryAs());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS);
    }

    @Override
    public boolean saveQueryAs() {
        if (!AppInfo.isEnabled(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return false;
        }

        SqlBookmarkEntry sqlItem = currentSqlItem();
        if (sqlItem == null) return false;

        SqlBookmarkEntry previous = (SqlBookmarkEntry) tabState.getItem();

        // copy over name/description by default, if exist
        if (isPersisted(previous)) {
            sqlItem.setDescription(previous.getDescription());
            sqlItem.setName(previous.getName());
        }

        boolean isExisting = isPersisted(previous);
        return saveNewItem(sqlItem, isExisting,
                BookmarkSource.QUERY_SAVE_AS_BUTTON);
    }

    // Checks if item has been persisted previously by user
    public boolean isPersisted(SqlBookmarkEntry item) {
        return item != null && itemManager.contains(item.getId());
    }

    final void addSaveFileMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save file");
        item.setImage(IconManager.get(IconKey.SaveAsFile));
        item.addListener(SWT.Selection, event -> saveFile());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_FILE_SAVE_FILE);
    }

    /**
     * Resets focus tracking before handing the tab to FileActions.
     */
    final void saveFile() {
        focusArea = FocusTarget.TOP_LEVEL_TAB;
        FileActions.saveFile(this);
    }

    final void addSaveFileAsMenu(Menu menu) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.NONE);
        item.setText("&Save file as");
        item.setImage(IconManager.get(IconKey.SaveAsFile));
        item.addListener(SWT.Selection, event -> saveFileAs());
        ShortcutSupport.bind(item,
                ActionId.MAIN_MENU_FILE_SAVE_FILE_AS);
    }

    private void saveFileAs() {
        focusArea = FocusTarget.TOP_LEVEL_TAB;
        FileActions.saveFileAs(this);
    }

    /**
     * Must run after buildEditor has created hintsBar; both items silently skip a disposed bar.
     */
    private void initHints() {
        addAutoSuggestItem();
        addTutorialItem();
    }

    // new script button listener
    final void newScript() {
        if (!confirmReplaceContent()) {
            return;
        }

        sqlEditor.setText("");
        setUnsaved(false);
        setModified(false);
        setFilePath(null);

        // clear title bar
        getTabState().clear();

        // refresh unsaved state for new tab
        getTabState().refreshUnsaved();

        showCollectionName();

        refreshState();
    }

    private void addTutorialItem() {
        if (UiThread.isAlive(hintsBar)) {
            hintsBar.setHelpTooltip("Acme SQL Tutorial");
            // Program.launch opens the tutorial URL with the system's default handler.
            hintsBar.addHelpListener(SWT.Selection, event -> Program.launch(AppInfo2.SQL_TUTORIAL.getUrl()));
        }
    }

    /**
     * bindCheckIcon returns a runnable that redraws the check icon from the autoSuggest supplier;
     * it must be run after every change to the flag, as toggleAutoSuggest and the restoring
     * constructor do.
     */
    void addAutoSuggestItem() {
        if (UiThread.isAlive(hintsBar)) {
            hintsBar.setAutoSuggestTooltip("Use SQL Query to auto-suggest hints as you type");
            hintsRunnable = HintIcons.bindCheckIcon(hintsBar.getAutoSuggestItem(), () -> autoSuggest);
            hintsRunnable.run();
            hintsBar.addAutoSuggestListener(SWT.Selection, e -> toggleAutoSuggest());
        }
    }

    /**
     * Flips the flag and writes it to settings, so tabs opened later start with the same choice,
     * then updates the proposal provider's auto-activation and the icon.
     */
    private void toggleAutoSuggest() {
        autoSuggest = !autoSuggest;
        AppSettings.getInstance().setAutoSuggestEnabled(autoSuggest);
        queryModel.setAutoActivation(autoSuggest);
        hintsRunnable.run();
        refreshState();
    }

    /**
     * A new store object is made on every call, keyed by the SQL tab's store key; setFilePath uses
     * it to record each path it sets.
     */
    private t3.eldanex.gui.bookmarks.BookmarkStore tabStateStore() {
        return new t3.eldanex.gui.bookmarks.BookmarkStore(BookmarkKind.SQLTAB.getStoreKey());
    }

    /**
     * Shows search history dialog, and loads selected query
     */
    public void showHistory() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        BookmarkOwner dialog = createBookmarkDialog(true);
        dialog.open();
    }

    /**
     * Shows bookmark dialog, loading an existing query
     */
    public void showBookmarks() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
            return;
        }
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }
        BookmarkOwner dialog = createBookmarkDialog(false);
        dialog.open();
    }

    /**
     * One dialog serves both modes, the flag choosing the opening list. Picks are loaded via
     * loadItem, and saves made from the dialog go through saveNewItem only for SQL entries, always
     * as new items.
     */
    private BookmarkOwner createBookmarkDialog(boolean showHistory) {
        // subscribe to receive selected queries and load them into this tab
        return new BookmarkOwner(getShell(),
                QueryContext.SQL_TAB,
                showHistory ?
                        QueryTabType.HISTORY :
                        QueryTabType.BOOKMARK,
                Optional.empty(),
                queryHistory,
                itemManager,
                this::loadItem,
                null,
                (source, item) -> {
                    if (item instanceof SqlBookmarkEntry) {
                        saveNewItem((SqlBookmarkEntry) item, false, source);
                    }
                });
    }

    /**
     * Logs the run of a query loaded from a bookmark for telemetry.
     */
    public void logBookmarkRun() {
        SqlBookmarkEntry previous = (SqlBookmarkEntry) tabState.getItem();

        if (previous != null) {
            boolean hasModifiedQuery = !previous.isSameEntry(currentSqlItem());
            TelemetryLogger.INSTANCE.logBookmarkExecuted(
                    QueryContext.SQL_TAB.getTabName(),
                    hasModifiedQuery
            );
        }
    }

    // Loads a saved query item into the editor
    public void loadItem(Bookmark qi, boolean isExisting) {
        if (UiThread.isDisposed(sqlEditor)) {
            return;
        }

        if (qi == null) return;

        if (!confirmReplaceContent()) {
            return;
        }

        SqlBookmarkEntry sqlItem = (SqlBookmarkEntry) qi;
        sqlEditor.setText(sqlItem.toString());

        // place cursor at end of script
        int lastCharIdx = sqlEditor.getText().length();
        sqlEditor.setSelection(lastCharIdx, lastCharIdx);

        applyLoadedItem(sqlItem, isExisting);
        refreshState();
    }

    // Overwrites existing item with new item
    private boolean overwriteItem(SqlBookmarkEntry previous, SqlBookmarkEntry sqlItem, BookmarkSource source) {
        sqlItem.setId(previous.getId());
        sqlItem.setDescription(previous.getDescription());
        sqlItem.setName(previous.getName());
        sqlItem.setCollectionInfo(new CollectionInfo(
                getConnectionId(), getDatabaseName(), getCollectionName()));

        sqlItem.markUpdated();
        BookmarkEditResult result = itemManager.update(previous, sqlItem);

        TelemetryLogger.INSTANCE.logBookmarkEdited(
                QueryContext.SQL_TAB,
                source,
                result
        );

        applyLoadedItem(sqlItem, true);

        NotificationCenter.INSTANCE.show(
                getShell(),
                NotificationType.INFO,
                sqlItem.getLabel() + " has been successfully updated."
        );
        return result.isSaved();
    }

    // Opens SaveQueryDialog for new queries
    private boolean saveNewItem(SqlBookmarkEntry sqlItem, boolean isExisting, BookmarkSource source) {
        SqlBookmarkEntry newItem = SqlBookmarkEntry.copyOf(
                sqlItem.getText(), new AtomicBoolean());
        CollectionInfo collectionInfo = new CollectionInfo(
                getConnectionId(), getDatabaseName(), getCollectionName());
        return SaveQueryDialog.showDialog(getShell(), newItem, isExisting, source,
                QueryContext.SQL_TAB, (item, existing) -> applyLoadedItem((SqlBookmarkEntry) item, existing), collectionInfo);
    }

    // After saving/loading the specified item, refresh the tab state
    private void applyLoadedItem(SqlBookmarkEntry sqlItem, boolean isExisting) {
        setUnsaved(false);
        setModified(false);
        setFilePath(null);
        setCurrentItem(sqlItem, isExisting);
        showCollectionName();
    }

    // Creates a new SqlItem with the text of the current SQL Query Text Editor
    private SqlBookmarkEntry currentSqlItem() {
        if (UiThread.isDisposed(sqlText)) {
            Logger.warn("Text edit is null or disposed, cannot create SQLItem");
            return null;
        }
        return new SqlBookmarkEntry(sqlText.getText(), Instant.now());
    }

    @Override
    public CTabFolder getResultsFolder() {
        if (focusArea != FocusTarget.RESULTS_TAB) {
            return null;
        } else {
            if (resultsTabs.getItemCount() == 0) return null;
            else return resultsTabs;
        }
    }

    /**
     * Tabs are added in the order Result (index 0), SQL Query (1), Query Code (2), Explain (3).
     * The Result tab's holder uses a StackLayout to show the live find view, the progress
     * animation, or emptyPane, which hosts the aggregate results view.
     */
    private TabPane buildResultsTabs(Composite parent) {
        // display results in a top level that can be re-used when switching tabs
        resultFolder = new TabPane(parent, true);

        // first level container to switch between live doc viewers and aggregate results area
        resultsHolder = new Composite(resultFolder, SWT.NONE);
        resultsLayout = new StackLayout();
        resultsHolder.setLayout(resultsLayout);
        // The results views check the licence when disposed, and its notice lays the window out:
        // they go first, while the results folder is whole (half disposed, it fails to lay out).
        addDisposeListener(disposeEvent -> resultsHolder.dispose());

        // make document viewer an independent widget
        sqlResults = new QueryResultsPanel(this, resultsHolder, QueryType.SQL_QUERY,
                appWindow.getMongoDbApp(), getConnection(), AppSettings.getInstance().getResultViewMode(),
                AppFeature.SQL_QUERY);
        sqlResults.setCompact(true);
        sqlResults.setTabItem(getTabItem());

        // The aggregate results view is created inside this composite, so making emptyPane the top
        // control shows the aggregate results when any exist.
        emptyPane = new Composite(resultsHolder, SWT.NONE);
        emptyPane.setLayout(WidgetFactory.defaultLayout().build());

        // The live find view is shown until an aggregate run replaces it.
        resultsLayout.topControl = sqlResults;

        resultsTab = resultFolder.addTab(
                "Result", resultsHolder);

        // make sql results viewer an independent widget
        sqlTextViewer = new CodeEditor(resultFolder,
                SWT.NONE, CodeFormat.JAVA_JSON, 5);
        resultFolder.addTab("SQL Query",
                "The SQL query that was run.", sqlTextViewer);

        // make query code tab
        queryCodeTab = new QueryCodeWidget(
                resultFolder, SWT.NONE, TabKind.SQL_TAB);
        queryCodeTab.setLayout(WidgetFactory.newLayout().columns(1)
                .equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        queryCodeTab.setLayoutData(GridDataBuilder.defaults()
                .align(4, 4).span(1, 1).grab(true, true).build());
        queryCodeTab.setEditorLayoutData(GridDataBuilder.defaults()
                .align(4, 4).span(1, 1).grab(true, true).build());
        queryCodeTab.createCollectionItem();
        queryCodeTab.createAggregationItem();
        queryCodeTab.refreshCode();
        resultFolder.addTab("Query Code",
                "The equivalent query code in the selected language.",
                queryCodeTab);

        // plan explain tab
        explainView = new PermissionCheckedTab(this, resultFolder, TabType.SQL_TAB);
        explainTab = resultFolder.addTab("Explain", explainView);

        // make tab switcher
        resultFolder.addSelectionListener(new TabSelectionListener(this));

        // set selected tab to result by default
        resultFolder.setSelection(resultsTab);

        UiThread.styleTabFolder(resultFolder);

        // track focus area (used to determine whether to enable operations like save or show tab properties, zoom, etc.)
        resultFolder.addFocusListener(new TabFocusListener(this));
        resultFolder.addSelectionListener(new ItemSelectionListener(this));

        // Activation of the results folder moves focus tracking to it, so folder-level actions
        // such as tab traversal apply to the results.
        resultFolder.addListener(SWT.Activate, event -> {
            if (event.type == SWT.Activate) {
                focusArea = FocusTarget.RESULTS_TAB;
            }
        });
        resultFolder.addListener(SWT.Deactivate, event -> {
            if (event.type == SWT.Deactivate) {
                focusArea = FocusTarget.TOP_LEVEL_TAB;
            }
        });

        return resultFolder;
    }

    /**
     * The run and explain actions use the selection when present, otherwise the statement at the
     * caret; all three actions are installed on the editor's text widget.
     */
    private ShortcutTable buildShortcuts() {
        ShortcutTable shortcuts = new ShortcutTable();

        shortcuts.forAction(ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR).onTrigger(this::runStatement);
        shortcuts.forAction(ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR).onTrigger(this::explainStatement);
        shortcuts.forAction(ActionId.SQL_NEW_SCRIPT)
                .onTrigger(this::newScript);

        return shortcuts;
    }

    // Run sql query button listener
    final void runStatement() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
            return;
        }

        QueryEditorBinding sql = currentStatement();

        if (sql == null) {
            Logger.warn("Selected SQL query is null! Not performing sql operation.");
            return;
        }

        queryHistory.add(new SqlBookmarkEntry(sql.name, Instant.now()));
        executeStatement(sql);
        explainShown = false;
        queryCodeTab.clear();
        if (resultsTabs.getSelection() != null && resultsTabs.getSelection().getControl() == explainView) {
            explainStatement();
        }
        logBookmarkRun();
    }

    // Explain sql query button listener
    final void explainStatement() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.VISUAL_EXPLAIN)) {
            return;
        }

        QueryEditorBinding sql = currentStatement();
        if (sql != null) {
            explainQuery(sql);
            resultsTabs.setSelection(explainTab);
            explainShown = true;
        }
    }

    // Generates the proper SQL statement to be run, either the selected text, or the statement under the cursor
    private QueryEditorBinding currentStatement() {
        SqlStatement sqlStatement = hasSelection()
                ? selectedStatement()
                : statementAtCursor();
        return sqlStatement != null ?
                new QueryEditorBinding(SqlTab.this, sqlStatement) : null;
    }

    // Parse selected text as SQL statement
    private SqlStatement selectedStatement() {
        try {
            SqlStatementList statements = SqlStatementList.parse(sqlText.getSelectionText());

            if (statements.size() != 1) {
                throw new SqlSyntaxException("Selected text must contain a single SQL query.");
            }

            return statements.getStatement(0);
        } catch (ParseException ex) {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(),
                    "Unable to run SQL query",
                    "Failed to parse selected text as SQL query",
                    ex);
            // The parse offset is relative to the selected text, so the selection start is added:
            // a selection starting at 40 with an error at 7 puts the caret at 47.
            sqlText.setSelection(sqlText.getSelection().x + ex.getOffset());
            refreshToolbarIcons();
            return null;
        } catch (Exception ex) {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(),
                    "Unable to run SQL statement",
                    "Failed to parse selected text as SQL query",
                    ex);
            return null;
        }
    }

    // Parse statement under cursor as SQL statement
    private SqlStatement statementAtCursor() {
        try {
            SqlStatementList statements = SqlStatementList.parse(sqlText.getText());
            return statements.getStatement(sqlText.getCaretOffset());
        } catch (ParseException ex) {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(),
                    "Unable to run SQL query",
                    "Failed to parse SQL query at cursor",
                    ex);
            int offset = ex.getOffset();
            sqlText.setSelection(offset);
            return null;
        } catch (Exception ex) {
            Logger.warn(ex);
            MessageDialogs.showError(getShell(),
                    "Unable to run SQL query",
                    "Failed to parse SQL query at cursor",
                    ex);
            return null;
        }
    }

    // run sql query
    private void executeStatement(QueryEditorBinding sql) {
        TelemetryLogger.INSTANCE.logExecutedQueryInSqlTab(
                resultsTabs.getSelection().getText(),
                AppSettings.getInstance().getResultViewMode().toString(),
                hasSelection() ? "selection" : "cursor");
        String query = sql.getName();
        sqlTextViewer.setText(query);

        Logger.debug("Running Query: {0}", query);
        // getSession yields the PageRequest that showResults and the Query Code tab work from.
        currentResult = sql.getSession();
        resultPending = false;

        if (resultsTabs.getSelection() == resultsTab) showResults();
        else sqlResults.clear(false);

        queryCodeTab.setTarget(currentResult);
        queryCodeTab.refreshCode();

        // Change in used collection
        if (!StringUtils.isBlank(currentResult.getCollectionName())) {
            // update the query model used for auto-complete
            connectionModel.getOptions().setCollectionName(currentResult.getCollectionName());

            // update the top connection bar
            connectionBar.setCollectionName(currentResult.getCollectionName());

            // update the tab title
            logCollectionEvent(currentResult.getCollectionName());
            TabTitles.update(
                    getTabItem(),
                    CollectionTabKind.SQL,
                    Connection2.formatDatabase(getConnection(), getDatabaseName()),
                    currentResult.getCollectionName());

            // update the collection statistics
            connectionBar.refreshStatistics();

            // update the collection field tree
            refreshFieldTree();
        }
    }

    private void explainQuery(QueryEditorBinding sql) {
        Logger.debug("Explaining Query: {0}", sql.getName());
        showExplain(sql.getSession());
    }

    // Runs the current query and shows its results
    final void showResults() {
        if (!AppInfo.checkEnabled(getShell(), AppFeature.SQL_QUERY)) {
            return;
        }

        if (resultPending) return;
        if (currentResult == null || sqlResults == null) return;

        if (currentResult instanceof FindQuery) {
            resultsLayout.topControl = sqlResults;
            resultsHolder.layout(true, true);

            // run query
            try {
                sqlResults.loadSource(getConnection(), currentResult);
            } catch (Exception ex) {
                Logger.warn(ex);
                MessageDialogs.showError(
                        getShell(),
                        "Unable to run query",
                        "Unable to run query",
                        ex);
            }
        } else if (currentResult instanceof AggregateQuery) {
            // run query in separate thread so we can show progress bar
            AtomicBoolean queryCancelled = new AtomicBoolean(false);
            // A final copy for the worker thread, since currentResult may be replaced by a later
            // run while this one is still executing.
            final PageRequest query = currentResult;
            ProgressAnimation progressAnimation = new ProgressAnimation(resultsHolder, SWT.NONE, true, true,
                    () -> queryCancelled.set(true));
            resultsLayout.topControl = progressAnimation;
            resultsHolder.layout(true, true);
            // Any earlier aggregate result is emptied at once, so stale rows are not shown while
            // the new query runs.
            if (aggregateResults != null) {
                aggregateResults.showResult(new QueryResult(), true);
            }
            startTime = LocalDateTime.now();
            progressAnimation.setStartTime(startTime);
            new NamedThread(() -> {
                Instant runStart = Instant.now();
                try {
                    MongoCursor cursor = query.getCursor();
                    // Cancelling is only checked after getCursor returns, so it drops the result
                    // instead of stopping the server call; the finally block still runs.
                    if (queryCancelled.get()) {
                        return;
                    }
                    // The duration covers only the getCursor call on the worker thread, measured
                    // from runStart.
                    Duration queryDuration = Duration.between(runStart, Instant.now());
                    UiThread.asyncExec(SqlTab.this, (Runnable) () -> {
                        showAggregateResult((AggregateQuery) query, cursor);
                        aggregateResults.setQueryDuration(queryDuration);
                        aggregateResults.getStatusBar().setStartTime(startTime);
                        aggregateResults.getStatusBar().setDuration(queryDuration);
                        aggregateResults.getStatusBar().setEndTime(LocalDateTime.now());
                    });
                } catch (Exception e) {
                    Logger.warn(e);
                    UiThread.asyncExec(SqlTab.this,
                            (Runnable) () -> MessageDialogs.showError(getShell(), "Aggregate Query Failed", e));
                } finally {
                    // Queued after the success or error runnable, and asyncExec runs them in
                    // order, so emptyPane, the holder of the new aggregate view, becomes visible
                    // in every outcome, including cancellation.
                    UiThread.asyncExec(SqlTab.this, (Runnable) () -> {
                        resultsLayout.topControl = emptyPane;
                        resultsHolder.layout(true, true);
                    });
                }
            }, "SQL - Run Aggregate Query").start();
        }
        resultPending = true;
    }

    // display an aggregate query result
    private void showAggregateResult(AggregateQuery query,
                                     MongoCursor cursor) {
        if (aggregateResults != null) {
            aggregateResults.dispose();
        }
        this.aggregateResults = new SqlResultsDocsView(this, emptyPane,
                QueryType.SQL_QUERY, query, null, cursor,
                appWindow.getMongoDbApp(),
                AppSettings.getInstance().getResultViewMode(),
                null, AppSettings.getInstance().getPageSize(),
                AppFeature.SQL_QUERY);
        Connection2 conn = getConnection();
        aggregateResults.setConnection(conn);
        aggregateResults.setDatabaseName(query.getDatabaseName());
        aggregateResults.setCompact(true);
        aggregateResults.setEditable(false);
        aggregateResults.setTabItem(getTabItem());
        aggregateResults.setLayoutData(
                GridDataBuilder.fill().grab(true, true).build());
    }

    /**
     * Loads the plan with QUERY_PLANNER verbosity into the Explain tab.
     */
    private void showExplain(PageRequest query) {
        explainView.loadPlan(query, ExplainVerbosity.QUERY_PLANNER);
    }

    @Override
    public String getDatabaseName() {
        return connectionBar.getDatabaseName();
    }

    @Override
    public String getCollectionName() {
        return connectionBar.getCollectionName();
    }

    /**
     * Ensures the current result is loaded (a no-op if already pending), then returns the live
     * view for find queries and the aggregate view otherwise, which is null before the first
     * aggregate run.
     */
    public BaseDocsView getPersistedState() {
        if (AppInfo.hasFeature(AppFeature.SQL_QUERY)) showResults();
        if (currentResult instanceof FindQuery) return sqlResults;

        return aggregateResults;
    }

    @Override
    public void exportResults() {
        BaseDocsView state = getPersistedState();
        if (state instanceof ExportableResults && state
                .getExportSource() != null) {
            ((ExportableResults) state).exportResults();
        } else {
            MessageDialogs.showError(getShell(), "Export",
                    "No exportable results");
        }
    }

    @Override
    public void exportResults(ExportListener callback) {
        BaseDocsView state = getPersistedState();
        if (state instanceof ExportableResults) {
            ((ExportableResults) state)
                    .exportResults(callback);
        }
        appWindow.refreshExportActions();
    }

    // Sets the relevant portions of the tab title when loading a new file
    private void updateTitleForFile(String filePath) {
        if (filePath != null) {
            showFileNameInTitle(filePath);
        } else if (this.filePath == null) {
            setTabText(Strings.nullToEmpty(getCollectionName()));
        }
    }

    // Creates a tab title corresponding to the filename at filePath
    private void showFileNameInTitle(String filePath) {
        String newFileName = new File(filePath).getName();
        setTabText(newFileName);
    }

    // Sets the label of this tab to the passedName
    // Used by showFileNameInTitle and updateFileTitle
    private void setTabText(String newName) {
        CTabItem item = UiThread.findTabItem(SqlTab.this);
        if (item != null && !item.isDisposed()) {
            item.setText(newName);
        }
    }

    // Updates the filename portion tab title when saving a file
    private void updateFileTitle(boolean isModified) {
        if (filePath == null) {
            return;
        }

        String fileName = getFileName();
        if (isModified) {
            fileName += '*';
        }
        setTabText(fileName);
    }

    @Override
    public void refresh() {
        runStatement();
    }

    @Override
    public void save(final SaveRequest request) {
        FileActions.save(this, request);
    }

    @Override
    public void selectInTree() {
        if (!canNavigate() || getDatabaseName() == null) {
            return;
        }

        appWindow.selectConnectionPath(getConnection(),
                getDatabaseName(), getCollectionName());
    }

    @Override
    public DocType getDocType() {
        return DocType.SQL_DOC;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public void setFilePath(String filePath) {
        this.filePath = filePath;

        // update tab serialized state
        if (unsaved) {
            getDisplay().syncExec(() -> {
                tabState.clear();
                tabState.setFilePath(this.filePath);
            });
        }

        getDisplay().syncExec(this::refreshState);

        t3.eldanex.gui.bookmarks.BookmarkStore entry = tabStateStore();
        entry.addPath(filePath);
    }

    @Override
    public String getFileName() {
        // Without a file the interface's default file name is used.
        if (filePath != null) {
            return new File(filePath).getName();
        }
        return FileBackedTab.super.getFileName();
    }

    @Override
    public boolean isUnsaved() {
        return unsaved;
    }

    @Override
    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
        getDisplay().syncExec(this::refreshState);
    }

    @Override
    public boolean needsSave() {
        return (modified ||
                (unsaved && !new File(filePath).exists()));
    }

    @Override
    public void setModified(boolean modified) {
        this.modified = modified;
        refreshTitleModified();
    }

    /**
     * Only a true flag marks the tab state modified; clearing is left to the other paths. The
     * refresh and title update always run on the UI thread.
     */
    private void refreshTitleModified() {
        if (modified) {
            getDisplay().syncExec(tabState::markModified);
        }

        getDisplay().syncExec(() -> {
            refreshState();
            updateFileTitle(modified);
        });
    }

    @Override
    public void onScriptError(String errorMessage, Exception ex) {
        Logger.error(ex, errorMessage);
        if (isDisposed()) {
            return;
        }

        getDisplay().asyncExec(() ->
                MessageDialogs.showError(getShell(), "SQL Query Script Error", errorMessage, ex));
    }

    @Override
    public boolean isAlive() {
        return !isDisposed();
    }

    @Override
    public boolean loadScript(String filePath, String scriptText) throws Exception {
        if (isDisposed()) {
            return false;
        }

        final String fileText = TextUtils.normalizeText(scriptText);

        // set file path first so tab title updates
        setFilePath(filePath);

        getDisplay().syncExec(() -> {
            if (isDisposed()) return;

            sqlEditor.setText(fileText);

            setModified(false);
            showFileNameInTitle(this.filePath);
            ((ContentTabItem) UiThread.findTabItem(SqlTab.this)).refreshTitle();
        });
        return true;
    }

    @Override
    public String getScriptText() throws Exception {
        if (isDisposed()) {
            return null;
        }
        return sqlEditor.getText();
    }

    @Override
    public boolean saveScript(String filePath, String scriptText) throws Exception {
        if (isDisposed()) {
            return false;
        }
        TextUtils.writeFile(filePath, scriptText);

        getDisplay().syncExec(() -> showFileNameInTitle(filePath));
        return true;
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_QUERY;
    }

    // Resets keyboard focus tracking to the top-level tab
    @Override
    public void resetFocus() {
        focusArea = FocusTarget.TOP_LEVEL_TAB;
    }

    // Traverse the results tabs to the next page (if available)
    @Override
    public boolean focusNext() {
        if (isDisposed()) {
            return false;
        }

        if (focusArea == FocusTarget.TOP_LEVEL_TAB) {
            return false;
        } else if (focusArea == FocusTarget.RESULTS_TAB) {
            if (resultsTabs.getItemCount() == 0) return false;
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_NEXT);
        }
        return true;
    }

    // Traverse the results tabs to the previous page (if available)
    @Override
    public boolean focusPrevious() {
        if (isDisposed()) {
            return false;
        }

        if (focusArea == FocusTarget.TOP_LEVEL_TAB) {
            return false;
        } else if (focusArea == FocusTarget.RESULTS_TAB) {
            if (resultsTabs.getItemCount() == 0) return false;
            resultsTabs.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
        }
        return true;
    }

    @Override
    public void logFileOpened(String path) {
        TelemetryLogger.INSTANCE.logOpenedFileInSqlTab(path);
    }

    @Override
    public void onCollectionRenamed(final Connection2 conn, final app.utils.indextree.DatabaseNode database, final CollectionItem collection,
                                    final String newName) {
        ContentTabItem ti = getTabItem();
        if (UiThread.isDisposed(ti)) {
            return;
        }

        if (conn != null && database != null && collection != null
                && getCollectionName() != null
                && getConnection().getUid().equals(conn.getUid())
                && getDatabaseName().equals(database.getName())
                && getCollectionName().equals(collection.getName())) {
            getConnectionBar().setCollectionName(newName);
            getConnectionBar().layout(true, true);
            TabTitles.update(
                    ti,
                    CollectionTabKind.SQL,
                    TextUtils.displayName(database.getName(), database.getAlias()),
                    TextUtils.displayName(newName, collection.getAlias()));
            connectionBar.refreshStatistics();
        }
    }

    @Override
    public void onCollectionChanged(final Connection2 conn, String dbName, String collName) {
        if (conn == null || getConnectionId() == null || !getConnectionId().equals(conn.getConnectionId())) {
            return;
        }

        if (getDatabaseName() == null
                || !getDatabaseName().equals(dbName)
                || (collName != null && (getCollectionName() == null
                || !getCollectionName().equals(collName)))) {
            return;
        }

        showCollectionName();
        connectionBar.setDatabaseName(getDatabaseName());
        connectionBar.setCollectionName(getCollectionName());
        connectionBar.layout(true, true);
        connectionBar.redraw();
    }

    // Test if sql is selected
    final boolean hasSelection() {
        return (sqlText.getSelectionCount() > 0);
    }

    // Sets the toolbar icons and their shortcut tooltips
    final void refreshToolbarIcons() {
        runItem.setImage(IconManager.get(IconKey.Run));
        ShortcutSupport.bind(runItem,
                "Run SQL statement at cursor",
                ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR,
                "");

        explainItem.setImage(IconManager.get(IconKey.Explain));
        ShortcutSupport.bind(explainItem,
                "Explain SQL statement at cursor",
                ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR,
                "");
    }

    @Override
    public SqlTabState getTabState() {
        return tabState;
    }

    @Override
    public ConnectionBarComposite getConnectionPanel() {
        return connectionBar;
    }

    // Saves the editor content, either over the given item or as a new item.
    @Override
    public void promptSaveChanges(SqlBookmarkEntry sqlItem, boolean isNewItem) {
        if (isNewItem) {
            overwriteItem(sqlItem, currentSqlItem(), BookmarkSource.QUERY_SAVE_UNSAVED_CHANGES);
        } else {
            saveNewItem(currentSqlItem(), false, BookmarkSource.QUERY_SAVE_UNSAVED_CHANGES);
        }
    }

    /**
     * Writes the tab's state in a fixed order: common parts first, then the connection bar,
     * database, collection and selected results tab. The restoring constructor reads these keys
     * back.
     */
    public final SqlTabType saveState() {
        SqlTabType sqlType = new SqlTabType();
        sqlType.put("showAutomaticProposals", autoSuggest);
        sqlType.put("style", SWT.NONE);
        saveTypeState(sqlType);
        saveBaseState(sqlType);
        saveQueryState(sqlType);
        saveFileState(sqlType);
        sqlType.putConnectionBar(connectionBar);
        saveConnectionInfo(sqlType);
        saveSelectedTab(sqlType);
        return sqlType;
    }

    /**
     * Null names are stored as empty strings, so restoring passes the constructor's null check on
     * the database.
     */
    private void saveConnectionInfo(SqlTabType sqlType) {
        sqlType.put("connectionInfo.database",
                Strings.nullToEmpty(getDatabaseName()));
        sqlType.put("connectionInfo.collection",
                Strings.nullToEmpty(getCollectionName()));
    }

    private void saveSelectedTab(SqlTabType sqlType) {
        // The default text of a tab opened on a collection is set before the results tabs exist,
        // and its session save reaches here: no results tab is selected yet.
        sqlType.put("selectedResultsTabIndex",
                resultsTabs == null ? 0 : resultsTabs.getSelectionIndex());
    }

    /**
     * The index follows the folder's tab order: 0 Result, 1 SQL Query, 2 Query Code, 3 Explain.
     */
    private void restoreSelectedTab(SqlTabType sqlType) {
        int selectedIndex = (Integer) sqlType
                .get("selectedResultsTabIndex");
        resultsTabs.setSelection(selectedIndex);
    }

    @Override
    public AbstractQueryBuilder getState() {
        return saveState();
    }

    @Override
    public boolean isSaved(Bookmark qi) {
        return isPersisted((SqlBookmarkEntry) qi);
    }
}
