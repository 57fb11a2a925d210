package t3.utils.collectionview;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import app.utils.gui.ContextMenuItem;
import app.utils.gui.FocusTarget;
import t3.eldanex.gui.dialogs.SaveQueryDialog;
import t3.eldanex.gui.schema.CollectionInfo;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.actions.CopyAction;
import t3.utils.editor.actions.CutAction;
import t3.utils.editor.actions.PasteAction;
import t3.utils.editor.actions.RedoAction;
import t3.utils.editor.actions.SelectAllAction;
import t3.utils.editor.actions.UndoAction;
import t3.utils.editor.code.CodeEditor;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;
import t3.utils.mongoquery.FindQuery;
import t3.utils.store.AppSettings;
import t3.utils.ar.tabs.ConnectionTabContent;

/**
 * A collection's find view: the query (filter, projection, sort, skip, limit) above, the matching
 * documents below in the documents view (table, tree and JSON, paged, with the edit actions), and a
 * tool bar to run the query, save the query and load a saved one. It is the content of a tab bound to the collection's connection.
 */
public class CollectionViewBase extends ConnectionTabContent {

    /** Where the keyboard focus was last, to give it back when the view is shown again. */
    FocusTarget focusTarget = FocusTarget.TOP_LEVEL_TAB;
    /** Whether the query area is shown. */
    protected boolean showQuery = true;
    /** The query built from the editors, as last run or changed; null while they are not valid JSON. */
    FindQuery selection;
    protected ToolBar mainToolBar;
    ToolItem runItem;
    ToolItem saveItem;
    ToolItem openQueryInItem;
    QueryPart sortEditor;

    protected String databaseName;
    protected String collectionName;
    /** The collation of the query as JSON; blank for none. */
    protected String collation = "";
    /** The index hint of the query (an index name, a key pattern or {$natural: 1}); null for none. */
    private org.bson.BsonValue hint;
    public SashForm sash;
    protected Composite queryPanel;
    protected Composite resultComposite;
    private QueryPart filterEditor;
    private QueryPart projectionEditor;
    private Spinner skipField;
    private Spinner limitField;
    private Label statusLabel;
    /** The documents of the query: table, tree and JSON views, with the edit actions. */
    private LiveCollectionView documentsView;
    /** Why the query in the editors is not valid, or null. */
    private String queryError;
    private boolean queryChanged;
    private boolean active;

    /** One part of the query (filter, projection or sort): a label and a one-document editor. */
    static final class QueryPart {
        private final CodeEditor editor;

        QueryPart(CollectionViewBase owner, Composite parent, String label, String initial) {
            new Label(parent, SWT.NONE).setText(label);
            editor = new CodeEditor(parent, SWT.BORDER, CodeFormat.JAVA_JSON, 0);
            GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.heightHint = 40;
            editor.setLayoutData(data);
            editor.setText(initial);
            editor.getDocument().addDocumentListener(new DocumentChangeListener(owner));
            StyledText text = editor.getViewer().getTextWidget();
            text.addFocusListener(new EditorFocusListener(owner));
            text.addFocusListener(new ClearSelectionOnFocusLostListener(owner, text));
            owner.addEditMenu(text);
        }

        CodeEditor getEditor() {
            return editor;
        }

        String getText() {
            return editor.getText().trim();
        }
    }

    public CollectionViewBase(Composite parent, Connection2 connection, String database, String collection) {
        super(parent, SWT.NONE, connection);
        this.databaseName = database;
        this.collectionName = collection;
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        createToolBar();

        sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // The query's fields scroll when the pane is lower than they are.
        queryPanel = new Composite(new org.eclipse.swt.custom.ScrolledComposite(sash, SWT.V_SCROLL), SWT.NONE);
        queryPanel.setLayout(new GridLayout(2, false));
        t3.utils.swt.UiThread.configureScrolling(queryPanel);
        filterEditor = new QueryPart(this, queryPanel, "Query", "{}");
        projectionEditor = new QueryPart(this, queryPanel, "Projection", "{}");
        sortEditor = new QueryPart(this, queryPanel, "Sort", "{}");
        new Label(queryPanel, SWT.NONE).setText("Skip");
        skipField = new Spinner(queryPanel, SWT.BORDER);
        skipField.setMaximum(Integer.MAX_VALUE);
        skipField.addModifyListener(e -> onQueryChanged());
        new Label(queryPanel, SWT.NONE).setText("Limit");
        limitField = new Spinner(queryPanel, SWT.BORDER);
        limitField.setMaximum(Integer.MAX_VALUE);
        limitField.addModifyListener(e -> onQueryChanged());
        queryPanel.addListener(SWT.FocusIn, e -> new QueryFocusListener(this).focusGained(null));

        resultComposite = new Composite(sash, SWT.NONE);
        resultComposite.setLayout(new GridLayout(1, false));
        statusLabel = new Label(resultComposite, SWT.NONE);
        statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        statusLabel.setText("Run the query to see the documents.");
        documentsView = new LiveCollectionView(resultComposite, QueryType.DEFAULT,
                AppWindow.getInstance().getMongoDbApp(), connection, AppSettings.getInstance().getDefaultViewMode(),
                null);
        documentsView.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        documentsView.setExportEnabled(true);
        documentsView.setReadOnly(isReadOnly());
        documentsView.addListener(SWT.FocusIn, e -> new TabFocusListener(this).focusGained(null));
        sash.setWeights(new int[] {1, 3});

        selection = buildQuery();
    }

    private void createToolBar() {
        mainToolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        mainToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        Menu runMenu = new Menu(mainToolBar);
        MenuItem runLast = new MenuItem(runMenu, SWT.PUSH);
        runLast.setText("Run and show the last page");
        runLast.addSelectionListener(new ExecuteSelectionAdapter(this));
        runItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
        runItem.setImage(IconManager.getIcon(IconKey.Run));
        runItem.setToolTipText("Run the query");
        runItem.addSelectionListener(new RunItemListener(this, runMenu));

        Menu saveMenu = new Menu(mainToolBar);
        MenuItem loadItem = new MenuItem(saveMenu, SWT.PUSH);
        loadItem.setText("Load a saved query...");
        loadItem.addSelectionListener(new LoadSavedQueryListener(this));
        saveItem = new ToolItem(mainToolBar, SWT.DROP_DOWN);
        saveItem.setImage(IconManager.getIcon(IconKey.Save));
        saveItem.setToolTipText("Save the query");
        saveItem.addSelectionListener(new DropDownSelectionAdapter(this, saveMenu));

        openQueryInItem = new ToolItem(mainToolBar, SWT.PUSH);
        openQueryInItem.setText("Saved queries");
        openQueryInItem.addListener(SWT.Selection, e -> openSavedQueries());

        ToolItem reset = new ToolItem(mainToolBar, SWT.PUSH);
        reset.setText("Newest first");
        reset.setToolTipText("Sort by descending _id and run the query");
        reset.addSelectionListener(new ResetQuerySelectionAdapter(this));

        ToolItem toggle = new ToolItem(mainToolBar, SWT.PUSH);
        toggle.setText("Query");
        toggle.setToolTipText("Show or hide the query");
        toggle.addSelectionListener(new ToggleListener(this));
    }

    private void addEditMenu(StyledText text) {
        Menu menu = new Menu(text);
        ContextMenuItem run = new ContextMenuItem(menu, SWT.PUSH);
        run.setText("Paste and run");
        run.addListener(SWT.Selection, e -> {
            text.invokeAction(org.eclipse.swt.custom.ST.PASTE);
            execute();
        });
        new MenuItem(menu, SWT.SEPARATOR);
        ContextMenuItem undo = editItem(menu, new UndoAction(text));
        ContextMenuItem redo = editItem(menu, new RedoAction(text));
        ContextMenuItem cut = editItem(menu, new CutAction(text));
        ContextMenuItem copy = editItem(menu, new CopyAction(text));
        editItem(menu, new PasteAction(text));
        ContextMenuItem selectAll = editItem(menu, new SelectAllAction(text));
        menu.addMenuListener(new EditMenuListener(this, run, copy, text, cut, undo, redo, selectAll));
        text.setMenu(menu);
    }

    private ContextMenuItem editItem(Menu menu, t3.utils.editor.actions.EditAction action) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(action.getDescription());
        item.addSelectionListener(new RunEditActionListener(this, action));
        return item;
    }

    public String getDatabase() {
        return databaseName;
    }

    public String getCollection() {
        return collectionName;
    }

    /** The filter text of the query. */
    public String getQueryText() {
        return filterEditor.getText();
    }

    public void setQueryText(String text) {
        filterEditor.getEditor().setText(text);
    }

    public String getProjectionText() {
        return projectionEditor.getText();
    }

    public void setProjectionText(String text) {
        projectionEditor.getEditor().setText(text);
    }

    public String getSortText() {
        return sortEditor.getText();
    }

    public void setSortText(String text) {
        sortEditor.getEditor().setText(text);
    }

    public int getSkip() {
        return skipField.getSelection();
    }

    public void setSkip(int skip) {
        skipField.setSelection(skip);
    }

    public int getLimit() {
        return limitField.getSelection();
    }

    public void setLimit(int limit) {
        limitField.setSelection(limit);
    }

    /** The editors of the filter, projection and sort, for completion and focus. */
    protected List<CodeEditor> getQueryEditors() {
        return List.of(filterEditor.getEditor(), projectionEditor.getEditor(), sortEditor.getEditor());
    }

    /** The documents' view, which takes the focus when the results are shown. */
    public LiveCollectionView getResultsView() {
        return documentsView;
    }

    @Override
    protected void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        if (documentsView != null && !documentsView.isDisposed()) {
            documentsView.setReadOnly(readOnly);
            documentsView.updateItemStates();
        }
    }

    /**
     * The filter to run for the text typed in the query editor; subclasses may turn shorthand
     * (such as a bare id) into a filter.
     */
    protected String toFilter(String query) {
        return query;
    }

    /** The query as the editors give it; null while one of them is not valid JSON. */
    FindQuery buildQuery() {
        try {
            FindQuery query = FindQuery.create(getConnection(), databaseName, collectionName);
            query.setFilterAndProjection(parse(toFilter(filterEditor.getText())), parse(projectionEditor.getText()));
            Document sort = parse(sortEditor.getText());
            query.setSort(sort.isEmpty() ? null : sort);
            query.skip(skipField.getSelection());
            query.limit(limitField.getSelection());
            if (collation != null && !collation.isBlank()) {
                query.setCollation(Document.parse(collation));
            }
            query.hint(hint);
            queryError = null;
            return query;
        } catch (RuntimeException e) {
            queryError = e.getMessage();
            return null;
        }
    }

    /** Sets the index hint the query runs with; null for none. */
    public void setHint(org.bson.BsonValue hint) {
        this.hint = hint;
        onQueryChanged();
    }

    private static Document parse(String json) {
        return json.isEmpty() ? new Document() : Document.parse(json);
    }

    /** Takes the edited query, which the session keeps; it runs with the next run, refresh or page change. */
    public void onQueryChanged() {
        queryChanged = true;
        selection = buildQuery();
        runItem.setToolTipText(selection == null ? "The query is not valid JSON" : "Run the query");
        markStateChanged();
    }

    /** Marks this view as the one the user works in. */
    public void activate() {
        active = true;
        runItem.setEnabled(getConnection() != null);
    }

    /** Lays the view out again after the AI helper panel changed. */
    public void layoutAiHelper() {
        layout(true, true);
    }

    /** Lays the view out again after the visual query builder changed. */
    public void layoutVisualQueryBuilder() {
        layout(true, true);
    }

    /** Shows or hides the query area. */
    public void setQueryBuilderCollapsed(boolean show) {
        sash.setMaximizedControl(show ? null : resultComposite);
        layout(true, true);
    }

    /** Runs the edited query from the first document. */
    public void execute() {
        onQueryChanged();
        select(buildQuery(), 0);
    }

    /** Runs the edited query and shows its documents from the given one. */
    public void showFrom(int from) {
        onQueryChanged();
        select(buildQuery(), from);
    }

    /** Runs the edited query again. */
    public void refresh() {
        onQueryChanged();
        select(buildQuery(), 0);
    }

    /** Shows the last page of the query's documents, once the page being read is shown. */
    public void goToLastPage() {
        if (documentsView.isDisposed() || !documentsRequested) {
            return;
        }
        if (documentsView.isOperationRunning()) {
            getDisplay().timerExec(50, this::goToLastPage);
            return;
        }
        documentsView.loadPage(documentsView.getLimit(), -1);
    }

    /** Whether a query was handed to the documents view. */
    private boolean documentsRequested;

    /**
     * Runs the query in the documents view, which reads it a page at a time; an invalid query
     * shows its error and runs nothing.
     */
    public void select(FindQuery query, int from) {
        if (query == null) {
            MessageDialogs.showError(getShell(), "Invalid query", "The query, projection or sort is not valid JSON"
                    + (queryError == null ? "." : ":\n" + queryError));
            return;
        }
        if (getConnection() == null) {
            statusLabel.setText("Not connected.");
            return;
        }
        queryChanged = false;
        selection = query;
        statusLabel.setText(databaseName + "." + collectionName);
        documentsView.loadSource(getConnection(), query);
        documentsRequested = true;
        if (from != 0) {
            getDisplay().timerExec(50, () -> showPageFrom(from));
        }
    }

    /** Moves the documents view to the page from the given document, once its first page is read. */
    private void showPageFrom(int from) {
        if (documentsView.isDisposed()) {
            return;
        }
        if (documentsView.isOperationRunning()) {
            getDisplay().timerExec(50, () -> showPageFrom(from));
            return;
        }
        documentsView.moveToRange(from, documentsView.getLimit());
    }

    /** Saves the edited query under the name and in the folder the user gives. */
    public void saveQueryButton() {
        if (buildQuery() == null) {
            MessageDialogs.showError(getShell(), "Invalid query", "The query, projection or sort is not valid JSON.");
            return;
        }
        Document data = new Document(QueryBookmark.queryType().getSpecificTypeString(), filterEditor.getText())
                .append("projection", projectionEditor.getText()).append("sort", sortEditor.getText())
                .append("skip", skipField.getSelection()).append("limit", limitField.getSelection());
        QueryBookmark bookmark = new QueryBookmark(data.toJson());
        bookmark.setDate(Instant.now());
        SaveQueryDialog.showDialog(getShell(), bookmark, false, BookmarkSource.QUERY_SAVE_BUTTON,
                QueryContext.EXPORT_QUERY_TAB, (saved, existing) -> { },
                new CollectionInfo(getConnectionId(), databaseName, collectionName));
    }

    /** Opens a menu of the saved queries below the tool bar; choosing one loads and runs it. */
    public void openSavedQueries() {
        Menu menu = new Menu(mainToolBar);
        QueryBookmark probe = new QueryBookmark("{}");
        boolean any = false;
        for (Object item : probe.getItemManager().getList().getSortedItems()) {
            if (item instanceof QueryBookmark) {
                QueryBookmark saved = (QueryBookmark) item;
                MenuItem load = new MenuItem(menu, SWT.PUSH);
                load.setText(saved.getDisplayName());
                load.addListener(SWT.Selection, e -> load(saved));
                any = true;
            }
        }
        if (!any) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No saved queries");
            none.setEnabled(false);
        }
        new ShowMenuBelowListener(this, menu).widgetSelected(null);
    }

    /** Puts the saved query in the editors and runs it. */
    protected void load(QueryBookmark saved) {
        filterEditor.getEditor().setText(saved.getFilter() == null ? "{}" : saved.getFilter());
        projectionEditor.getEditor().setText(saved.getProjection() == null ? "{}" : saved.getProjection());
        sortEditor.getEditor().setText(saved.getSort() == null ? "{}" : saved.getSort());
        skipField.setSelection(saved.getSkip());
        limitField.setSelection(saved.getLimit());
        execute();
    }

    /** Records that a saved query was run. */
    public void logBookmarkExecuted() {
        Logger.debug("Query run on {}.{}{}", databaseName, collectionName, queryChanged ? " (edited)" : "");
    }
}
