package app.eldanex.gui;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.SaveRequest;
import app.utils.connman.Connection2;
import app.utils.gui.FocusTarget;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import t3.eldanex.gui.aihelp.AiHelpComposite;
import t3.eldanex.gui.nav.NavigatorListener;
import t3.eldanex.mongodb.query.Projection;
import t3.eldanex.mongodb.querybuilder.gui.ProjectionFieldList;
import t3.eldanex.mongodb.querybuilder.gui.IncludedFieldsToggle;
import t3.eldanex.mongodb.querybuilder.gui.ProjectionFieldEditor;
import t3.eldanex.mongodb.ui.layout.SplitWeightsStore;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.collectionview.CollectionViewBase;
import t3.utils.collectionview.QueryBookmark;
import t3.utils.collectionview.QueryHistory;
import t3.utils.editor.code.CodeEditor;
import t3.utils.jsoneditor.JsonInputDialog;
import t3.utils.mongoquery.FindQuery;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.store.ViewType;
import t3.utils.swt.UiThread;

/**
 * A main-window tab on one collection: the bar naming its connection, database and collection
 * (with the saved query loaded in it), the find view (query, tool bar, results), a bar of its tools
 * (field list of the visual query builder, AI helper, history, query options, read-only lock), and
 * the saving and restoring of all of these with the session.
 */
public abstract class ViewTab extends CollectionViewBase implements NavigatorListener {

    private static final int[] DEFAULT_WEIGHTS = {1, 1, 3};
    private static final int HISTORY_SIZE = 20;

    protected final AppWindow appWindow;
    /** The preferences key under which the sizes of the query and results panes are kept. */
    final String settingsKey = "collectionTab.sashWeights";
    /** Where the focus goes when the tab is laid out again. */
    FocusTarget focusArea = FocusTarget.TOP_LEVEL_TAB;

    protected BucketSelector connectionBar;
    protected Button readOnlyCheck;
    protected ToolBar visualToolBar;
    /** Whether the field list of the visual query builder is shown. */
    protected boolean visualQueryBuilderOn = true;
    protected AiHelpComposite aiHelper;

    private final ContentTabItem tabItem;
    private final Composite fieldsPanel;
    private final org.eclipse.swt.widgets.List fieldList;
    /** The query builder's projection list: a row per field, with its operator. */
    private final ProjectionFieldList projectionList;
    private t3.eldanex.mongodb.querybuilder.gui.FilterList filterList;
    /** The query builder's index hint, beside the filter and projection lists. */
    private final IndexHintTab indexHint;
    /** The field list as a viewer, with its "show fields in projection" setting. */
    private final ListViewer fieldViewer;
    private final IncludedFieldsToggle fieldWindow;
    private ToolItem builderItem;
    private ToolItem optionsItem;
    private Document sampleDocument;
    private final Set<String> fieldNames = new LinkedHashSet<>();
    private boolean completionsInstalled;

    protected ViewTab(Composite composite, AppWindow appWindow, Connection2 connection, ContentTabItem tabItem,
            String database, String collection) {
        super(composite, connection, database, collection);
        this.appWindow = appWindow;
        this.tabItem = tabItem;

        Composite topBar = new Composite(this, SWT.NONE);
        GridLayout topLayout = new GridLayout(2, false);
        topLayout.marginHeight = 2;
        topBar.setLayout(topLayout);
        topBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        topBar.moveAbove(null);
        connectionBar = BucketSelector.create(topBar, connection, database, collection, ScopeKind.COLLECTION,
                Optional.empty());
        connectionBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        readOnlyCheck = new Button(topBar, SWT.CHECK);
        readOnlyCheck.setText("Read-only");
        readOnlyCheck.setToolTipText("Lock the tab against changes to the documents");
        readOnlyCheck.addListener(SWT.Selection, e -> {
            setReadOnly(readOnlyCheck.getSelection());
            refreshToolbar();
            markStateChanged();
        });

        visualToolBar = new ToolBar(this, SWT.FLAT | SWT.RIGHT);
        visualToolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        visualToolBar.moveBelow(mainToolBar);
        createVisualToolItems();

        // The builder is the sash's first pane, above the query, and scrolls within its height as rows
        // are added to its lists. Three columns: the label and check box, the field list, the index
        // hint; below them each add button before its list.
        ScrolledComposite fieldsScroll = new ScrolledComposite(sash, SWT.V_SCROLL);
        fieldsScroll.moveAbove(queryPanel.getParent());
        fieldsPanel = new Composite(fieldsScroll, SWT.NONE) {
            @Override
            public void layout(boolean changed, boolean all) {
                fieldsScroll.setMinSize(computeSize(fieldsScroll.getClientArea().width, SWT.DEFAULT));
                super.layout(changed, all);
            }
        };
        UiThread.configureScrolling(fieldsPanel);
        fieldsPanel.setLayout(new GridLayout(3, false));
        Label fieldsLabel = new Label(fieldsPanel, SWT.NONE);
        fieldsLabel.setText("Fields\n(double-click to\nadd to the query)");
        fieldList = new org.eclipse.swt.widgets.List(fieldsPanel, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
        listData.heightHint = 80;
        fieldList.setLayoutData(listData);
        fieldList.addListener(SWT.DefaultSelection, e -> addFieldToQuery());
        Button includedCheck = new Button(fieldsPanel, SWT.CHECK);
        includedCheck.setText("Show fields\nin projection");
        // The list hides the fields of the projection unless the check box is ticked.
        fieldViewer = new ListViewer(fieldList);
        fieldViewer.setContentProvider(ArrayContentProvider.getInstance());
        fieldViewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(Viewer viewer, Object parent, Object field) {
                return fieldWindow.isIncluded() || projectionList.getRows().stream()
                        .noneMatch(row -> field.equals(((ProjectionFieldEditor) row).getProjection().getFieldName()));
            }
        });
        Button filterButton = new Button(fieldsPanel, SWT.PUSH);
        filterButton.setText("Add to filter");
        filterButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        filterButton.addListener(SWT.Selection, e -> addFieldToQuery());
        // The filter is the conditions of the rows, written into the query whenever they change.
        filterList = new t3.eldanex.mongodb.querybuilder.gui.FilterList(fieldsPanel,
                () -> setQueryText(StringUtils.defaultString(filterList.getFilterText())));
        filterList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        fieldWindow = new IncludedFieldsToggle(fieldViewer, includedCheck, () -> fieldsPanel.layout(true, true));
        Button projectButton = new Button(fieldsPanel, SWT.PUSH);
        projectButton.setText("Add to projection");
        projectButton.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        projectButton.addListener(SWT.Selection, e -> addFieldToProjection());
        projectionList = new ProjectionFieldList(fieldsPanel, new ProjectionFieldList.Model() {
            @Override
            public String[] getFieldNames() {
                return fieldNames.toArray(new String[0]);
            }

            @Override
            public void refreshPreview() {
                setProjectionText(StringUtils.defaultString(projectionList.getProjectionText()));
                fieldViewer.refresh();
            }

            @Override
            public void refreshTree() {
                fieldsPanel.layout(true, true);
            }

            @Override
            public void onFieldKey() {
            }
        }, () -> fieldNames.toArray(new String[0]));
        projectionList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        // A restored tab gets the hint of its saved state, a new one a fresh hint panel.
        TabContext hintContext = new TabContext("parent", fieldsPanel, "view", this);
        IndexHintTab restoredHint = ActionCallback.restore(IndexHintTab.class, hintContext);
        indexHint = restoredHint != null ? restoredHint : new IndexHintTabProvider().createView(hintContext);
        indexHint.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
        indexHint.moveBelow(fieldList);

        queryPanel.getParent().addControlListener(new ResizeListener(this));

        if (connection != null) {
            getDisplay().asyncExec(() -> {
                if (!isDisposed()) {
                    loadSampleDocument();
                    setupAutoCompletions();
                }
            });
        }
    }

    private void createVisualToolItems() {
        builderItem = new ToolItem(visualToolBar, SWT.CHECK);
        builderItem.setText("Fields");
        builderItem.setToolTipText("Show the fields of the collection to build the query from");
        builderItem.setSelection(visualQueryBuilderOn);
        builderItem.addListener(SWT.Selection, e -> {
            visualQueryBuilderOn = builderItem.getSelection();
            layoutVisualQueryBuilder();
        });

        ToolItem aiItem = new ToolItem(visualToolBar, SWT.PUSH);
        aiItem.setText("AI Helper");
        aiItem.setToolTipText("Show or hide the AI helper");
        aiItem.addListener(SWT.Selection, e -> layoutAiHelper());

        ToolItem historyItem = new ToolItem(visualToolBar, SWT.PUSH);
        historyItem.setText("History");
        historyItem.setToolTipText("Load a query run before");
        historyItem.addListener(SWT.Selection, e -> showHistory());

        optionsItem = new ToolItem(visualToolBar, SWT.PUSH);
        optionsItem.setText("Options");
        optionsItem.addListener(SWT.Selection, e -> editQueryOptions());

        ToolItem resultsItem = new ToolItem(visualToolBar, SWT.PUSH);
        resultsItem.setText("Results");
        resultsItem.setToolTipText("Move the focus to the results");
        resultsItem.addSelectionListener(new ShowResultsTabListener(this));
        refreshQueryOptions();
    }

    // ---- what the tab is bound to

    /**
     * The tab item of the tab; while the tab is being built, the one it was created for.
     */
    @Override
    public ContentTabItem getTabItem() {
        ContentTabItem item = super.getTabItem();
        return item != null ? item : tabItem;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    /**
     * Binds the tab to the connection (once it is back) and the collection.
     */
    protected void applyConnection(Connection2 connection, String database, String collection) {
        setConnection(connection);
        setQuery(database, collection);
        if (!UiThread.isGone(readOnlyCheck)) {
            readOnlyCheck.setSelection(readOnlyCheck.getSelection() || isReadOnly());
        }
        activate();
        refreshToolbar();
    }

    /**
     * Makes the tab query the given collection.
     */
    protected void setQuery(String database, String collection) {
        this.databaseName = database;
        this.collectionName = collection;
        if (!UiThread.isGone(connectionBar)) {
            if (getConnection() != null) {
                connectionBar.setConnection(getConnection());
            }
            connectionBar.setDatabase(database);
            connectionBar.setCollection(collection);
            connectionBar.layout(true, true);
        }
        onQueryChanged();
    }

    /**
     * Called by the navigator when a collection changes; a rename goes to
     * {@link #onTableRenamed}.
     */
    @Override
    public void onCollectionChanged(Connection2 connection, DatabaseNode database, CollectionItem collection,
            String newName) {
        if (!isDisposed()) {
            onTableRenamed(connection, database, collection, newName);
        }
    }

    /** A collection was renamed; tabs on it follow the new name. */
    public void onTableRenamed(Connection2 connection, DatabaseNode database, CollectionItem collection,
            String newName) {
    }

    /** A collection (or, with a null collection, the database) changed on the connection. */
    public void onObjectChanged(Connection2 connection, String database, String collection) {
    }

    // ---- the query

    /**
     * Gives a new tab the pane sizes last chosen.
     */
    protected void restoreDefaultQuery() {
        sash.setWeights(SplitWeightsStore.load(settingsKey, DEFAULT_WEIGHTS));
        setQueryBuilderCollapsed(showQuery);
    }

    @Override
    public void execute() {
        super.execute();
        recordHistory();
    }

    /**
     * Runs the query and shows its documents from the given one, with the focus on them.
     */
    public void showResults(ViewType viewType, int start) {
        focusArea = FocusTarget.RESULTS_TAB;
        showFrom(start);
        recordHistory();
        relayout();
    }

    /** Lays the tab out again and gives the focus to the part that should have it. */
    void relayout() {
        if (isDisposed()) {
            return;
        }
        layout(true, true);
        if (focusArea == FocusTarget.RESULTS_TAB) {
            // Given once; later layouts (e.g. on resizing) leave the focus where the user puts it.
            focusArea = FocusTarget.TOP_LEVEL_TAB;
            getResultsView().setFocus();
        }
    }

    /**
     * A range of the results was selected (flag: a non-empty one); the results have the focus.
     */
    public void onSelectionChanged(int start, int end, boolean flag) {
        focusArea = FocusTarget.RESULTS_TAB;
    }

    @Override
    protected void load(QueryBookmark saved) {
        super.load(saved);
        if (!UiThread.isGone(connectionBar)) {
            connectionBar.setBookmark(saved);
        }
    }

    /** The query as it is saved in a bookmark or the history. */
    private Document queryData() {
        return new Document(QueryBookmark.queryType().getSpecificTypeString(), getQueryText())
                .append("projection", getProjectionText()).append("sort", getSortText())
                .append("skip", getSkip()).append("limit", getLimit());
    }

    private void recordHistory() {
        try {
            QueryBookmark entry = new QueryBookmark(queryData().toJson());
            entry.setName(databaseName + "." + collectionName);
            entry.setDate(Instant.now());
            QueryHistory.getInstance().add(entry);
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot record the query in the history");
        }
    }

    /**
     * Opens a menu of the queries run last; choosing one loads and runs it.
     */
    public void showHistory() {
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        List<?> items = QueryHistory.getInstance().search("");
        for (Object item : items.subList(0, Math.min(HISTORY_SIZE, items.size()))) {
            QueryBookmark entry = (QueryBookmark) item;
            MenuItem menuItem = new MenuItem(menu, SWT.PUSH);
            menuItem.setText(StringUtils.abbreviate(entry.getFilter() == null ? "{}" : entry.getFilter(), 80));
            menuItem.addListener(SWT.Selection, e -> super.load(entry));
        }
        if (items.isEmpty()) {
            MenuItem none = new MenuItem(menu, SWT.PUSH);
            none.setText("No queries run yet");
            none.setEnabled(false);
        }
        Rectangle bounds = visualToolBar.getBounds();
        menu.setLocation(visualToolBar.getParent().toDisplay(bounds.x, bounds.y + bounds.height));
        menu.setVisible(true);
    }

    /**
     * The bar of the tab, which holds the saved query the tab works on.
     */
    protected ConnectionBarComposite getQueryContext() {
        return connectionBar;
    }

    /**
     * True when a saved query is loaded and the query in the editors differs from it.
     */
    protected boolean hasQueryBuilder() {
        if (!(getQueryContext().getBookmark() instanceof QueryBookmark)) {
            return false;
        }
        QueryBookmark saved = (QueryBookmark) getQueryContext().getBookmark();
        return !Objects.equals(StringUtils.defaultString(saved.getFilter(), "{}"), getQueryText())
                || !Objects.equals(StringUtils.defaultString(saved.getProjection(), "{}"), getProjectionText())
                || !Objects.equals(StringUtils.defaultString(saved.getSort(), "{}"), getSortText())
                || saved.getSkip() != getSkip() || saved.getLimit() != getLimit();
    }

    /** The name the saved query is kept under. */
    protected String bookmarkKey(QueryBookmark bookmark) {
        return bookmark.getName();
    }

    /**
     * Saves the query in the editors over the saved query, under the given name.
     */
    protected void saveBookmark(QueryBookmark bookmark, String key) {
        QueryBookmark updated = new QueryBookmark(queryData().toJson());
        updated.setId(bookmark.getId());
        updated.setFolderId(bookmark.getFolderId());
        updated.setName(key);
        updated.setDate(Instant.now());
        bookmark.getItemManager().update(bookmark, updated);
        connectionBar.setBookmark(updated);
    }

    /**
     * The first JSON editor open over the tab's window with unsaved text, or null, and how many
     * there are.
     */
    protected Pair<JsonInputDialog, Integer> findUnsavedEditors() {
        List<JsonInputDialog> dirty = new ArrayList<>();
        for (Shell shell : getDisplay().getShells()) {
            // JFace keeps the dialog as the data of its shell.
            if (shell.getParent() == getShell() && shell.getData() instanceof JsonInputDialog editor
                    && editor.isDirty()) {
                dirty.add(editor);
            }
        }
        return new Pair<>(dirty.isEmpty() ? null : dirty.get(0), dirty.size());
    }

    /**
     * Asks about the unsaved work of the tab (as a close does); true when the tab may go on to
     * close.
     */
    protected boolean hasUnsavedChanges() {
        SaveRequest request = new SaveRequest();
        confirmClose(request);
        return !request.cancelled;
    }

    /** Asks, before the tab closes, about work that would be lost; by default there is none. */
    public void confirmClose(SaveRequest request) {
        request.cancelled = false;
    }

    /** Whether the query area may be collapsed now. */
    public boolean allowsCollapse() {
        return true;
    }

    /**
     * Collapses the query area only when the tab allows it now (e.g. after its unsaved query was
     * saved or discarded); a refused collapse leaves the query shown.
     */
    @Override
    public void setQueryBuilderCollapsed(boolean show) {
        if (!show && !allowsCollapse()) {
            showQuery = true;
            return;
        }
        super.setQueryBuilderCollapsed(show);
    }

    // ---- query options

    private void editQueryOptions() {
        InputDialog dialog = new InputDialog(getShell(), "Query Options", "Collation of the query as JSON "
                + "(for example { locale: \"fr\" }); leave empty for none:", collation, text -> {
                    if (StringUtils.isBlank(text)) {
                        return null;
                    }
                    try {
                        Document.parse(text);
                        return null;
                    } catch (RuntimeException e) {
                        return "Not valid JSON: " + e.getMessage();
                    }
                });
        if (dialog.open() == Window.OK) {
            collation = dialog.getValue().trim();
            refreshQueryOptions();
            onQueryChanged();
            markStateChanged();
        }
    }

    /** Shows the query options in force on their tool item. */
    protected void refreshQueryOptions() {
        if (UiThread.isGone(optionsItem)) {
            return;
        }
        boolean any = StringUtils.isNotBlank(collation);
        optionsItem.setText(any ? "Options*" : "Options");
        optionsItem.setToolTipText(any ? "Collation: " + collation : "Query options (collation)");
        visualToolBar.getParent().layout(true, true);
    }

    // ---- tool bar and panes

    /**
     * Shows the read-only lock of the tab as it is.
     */
    protected void refreshToolbar() {
        if (!UiThread.isGone(readOnlyCheck)) {
            readOnlyCheck.setSelection(isReadOnly());
        }
    }

    /**
     * Locks or unlocks the tab; with update, the lock check box shows the new state.
     */
    protected void setReadOnly(boolean readOnly, boolean update) {
        setReadOnly(readOnly);
        if (update && !UiThread.isGone(readOnlyCheck)) {
            readOnlyCheck.setSelection(readOnly);
        }
    }

    @Override
    public void layoutVisualQueryBuilder() {
        if (!UiThread.isGone(builderItem)) {
            builderItem.setSelection(visualQueryBuilderOn);
        }
        fieldsPanel.getParent().setVisible(visualQueryBuilderOn);
        super.layoutVisualQueryBuilder();
    }

    /**
     * Shows the AI helper below the results, as the split's last pane (as high as the results at
     * first), or hides it when it is shown.
     */
    @Override
    public void layoutAiHelper() {
        if (aiHelper == null || aiHelper.isDisposed()) {
            aiHelper = AiHelpComposite.getOrCreate(sash, change -> markStateChanged(), this::layoutAiHelper, this);
            int[] weights = sash.getWeights();
            weights[weights.length - 1] = weights[weights.length - 2];
            sash.setWeights(weights);
            restoreAiHelper(null);
        } else {
            aiHelper.setVisible(!aiHelper.getVisible());
        }
        super.layoutAiHelper();
        markStateChanged();
    }

    /**
     * Points the AI helper at the collection of the tab; its conversation comes back with the
     * helper itself from the saved state.
     */
    protected void restoreAiHelper(AbstractQueryBuilder state) {
        if (aiHelper != null && !aiHelper.isDisposed() && getConnection() != null) {
            aiHelper.setConnection(getConnection(), databaseName, collectionName);
        }
    }

    private boolean isAiHelperShown() {
        return aiHelper != null && !aiHelper.isDisposed() && aiHelper.getVisible();
    }

    // ---- field names: completion and the visual query builder

    /**
     * Reads one document of the collection, whose field names the completion and the field list
     * offer.
     */
    protected void loadSampleDocument() {
        if (getConnection() == null || collectionName == null) {
            return;
        }
        FindQuery query = FindQuery.create(getConnection(), databaseName, collectionName);
        query.setLimit(1);
        try {
            sampleDocument = query.hasNext() ? query.nextDocument() : null;
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot read a sample document of {}.{}", databaseName, collectionName);
            sampleDocument = null;
        } finally {
            query.closeCursor();
        }
        fieldNames.clear();
        if (sampleDocument != null) {
            collectFieldNames("", sampleDocument);
        }
        if (!UiThread.isGone(fieldList)) {
            fieldViewer.setInput(fieldNames.toArray(new String[0]));
        }
        indexHint.loadIndexes(getConnection(), databaseName, collectionName);
    }

    private void collectFieldNames(String prefix, Document document) {
        for (String key : document.keySet()) {
            fieldNames.add(prefix + key);
            Object value = document.get(key);
            if (value instanceof Document) {
                collectFieldNames(prefix + key + ".", (Document) value);
            }
        }
    }

    /** Adds a row for the chosen field to the query builder's projection list. */
    private void addFieldToProjection() {
        int index = fieldList.getSelectionIndex();
        if (index < 0) {
            return;
        }
        Projection projection = new Projection();
        projection.setFieldName(fieldList.getItem(index));
        projectionList.addField(projection);
        fieldsPanel.layout(true, true);
    }

    /** Adds a condition on the chosen field, with the sample's value, to the query builder's filter list. */
    private void addFieldToQuery() {
        int index = fieldList.getSelectionIndex();
        if (index < 0) {
            return;
        }
        String field = fieldList.getItem(index);
        Object value = sampleDocument == null ? null
                : sampleDocument.getEmbedded(List.of(field.split("\\.")), Object.class);
        String text = "";
        if (value != null) {
            text = new Document("v", value).toJson(org.bson.json.JsonWriterSettings.builder()
                    .outputMode(org.bson.json.JsonMode.SHELL).build());
            text = text.substring(text.indexOf(':') + 1, text.length() - 1).trim();
        }
        filterList.addField(field, text);
        fieldsPanel.layout(true, true);
    }

    /**
     * Offers the collection's field names (Ctrl+Space) in the filter, projection and sort editors.
     */
    protected void setupAutoCompletions() {
        if (completionsInstalled) {
            return;
        }
        completionsInstalled = true;
        KeyStroke trigger = KeyStroke.getInstance(SWT.CTRL, ' ');
        for (CodeEditor editor : getQueryEditors()) {
            StyledText text = editor.getStyledText();
            ContentProposalAdapter adapter = new ContentProposalAdapter(text, new StyledTextContentAdapter(),
                    (contents, position) -> proposalsFor(contents, position), trigger, null);
            adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_INSERT);
        }
    }

    /** Reads the field names again, e.g. after the collection was renamed. */
    protected void setupAutoCompletions2() {
        loadSampleDocument();
        setupAutoCompletions();
    }

    private IContentProposal[] proposalsFor(String contents, int position) {
        int start = position;
        while (start > 0 && (Character.isLetterOrDigit(contents.charAt(start - 1))
                || "_.$".indexOf(contents.charAt(start - 1)) >= 0)) {
            start--;
        }
        String prefix = contents.substring(start, position);
        return fieldNames.stream().filter(name -> name.startsWith(prefix))
                .map(name -> new ContentProposal(name.substring(prefix.length()), name, null))
                .toArray(IContentProposal[]::new);
    }

    /** Lets the field assist read and insert text in a styled text. */
    private static final class StyledTextContentAdapter implements IControlContentAdapter {
        @Override
        public void setControlContents(Control control, String contents, int cursorPosition) {
            ((StyledText) control).setText(contents);
            ((StyledText) control).setCaretOffset(cursorPosition);
        }

        @Override
        public void insertControlContents(Control control, String contents, int cursorPosition) {
            StyledText text = (StyledText) control;
            int offset = text.getCaretOffset();
            text.insert(contents);
            text.setCaretOffset(offset + Math.min(cursorPosition, contents.length()));
        }

        @Override
        public String getControlContents(Control control) {
            return ((StyledText) control).getText();
        }

        @Override
        public int getCursorPosition(Control control) {
            return ((StyledText) control).getCaretOffset();
        }

        @Override
        public Rectangle getInsertionBounds(Control control) {
            StyledText text = (StyledText) control;
            Point caret = text.getLocationAtOffset(text.getCaretOffset());
            return new Rectangle(caret.x, caret.y, 1, text.getLineHeight());
        }

        @Override
        public void setCursorPosition(Control control, int index) {
            ((StyledText) control).setCaretOffset(index);
        }
    }

    // ---- saving and restoring the tab

    /** The state the session keeps for the tab. */
    public AbstractQueryBuilder getPersistedState() {
        return snapshot();
    }

    /** Keeps the connection of the tab (and its registered controls) in the state. */
    protected void saveState(AbstractQueryBuilder state) {
        saveBaseState(state);
        state.attach(indexHint);
    }

    /** Restores what {@link #saveState} and the skip and collation keep. */
    protected void restoreState(AbstractQueryBuilder state) {
        restoreBaseState(state);
        setSkip(intValue(state.get("query.skip"), getSkip()));
        Object savedCollation = state.get("query.collation");
        if (savedCollation != null) {
            collation = savedCollation.toString();
            refreshQueryOptions();
        }
    }

    protected void saveQuery(AbstractQueryBuilder state) {
        state.put("query.filter", getQueryText());
    }

    protected void restoreQuery(AbstractQueryBuilder state) {
        if (state.get("query.filter") != null) {
            setQueryText(state.get("query.filter").toString());
        }
    }

    protected void saveSort(AbstractQueryBuilder state) {
        state.put("query.sort", getSortText());
    }

    protected void restoreSort(AbstractQueryBuilder state) {
        if (state.get("query.sort") != null) {
            setSortText(state.get("query.sort").toString());
        }
    }

    protected void saveProjection(AbstractQueryBuilder state) {
        state.put("query.projection", getProjectionText());
    }

    protected void restoreProjection(AbstractQueryBuilder state) {
        if (state.get("query.projection") != null) {
            setProjectionText(state.get("query.projection").toString());
        }
    }

    protected void saveCollation(AbstractQueryBuilder state) {
        state.put("query.collation", collation);
    }

    protected void saveLimit(AbstractQueryBuilder state) {
        state.put("query.limit", getLimit());
    }

    protected void restoreLimit(AbstractQueryBuilder state) {
        setLimit(intValue(state.get("query.limit"), getLimit()));
    }

    protected void saveSkip(AbstractQueryBuilder state) {
        state.put("query.skip", getSkip());
    }

    protected void saveAiHelperState(AbstractQueryBuilder state) {
        state.put("aiHelperExpanded", isAiHelperShown());
    }

    protected void saveWeights(AbstractQueryBuilder state) {
        List<Integer> weights = new ArrayList<>();
        for (int weight : sash.getWeights()) {
            weights.add(weight);
        }
        state.put("sash.weights", weights);
    }

    protected void restoreWeights(AbstractQueryBuilder state) {
        if (state.get("sash.weights") instanceof List<?> saved && saved.size() == sash.getWeights().length) {
            sash.setWeights(saved.stream().mapToInt(w -> intValue(w, 1)).toArray());
        }
    }

    protected void saveCollapsedState(AbstractQueryBuilder state) {
        state.put("query.collapsed", !showQuery);
    }

    protected void restoreCollapsedState(AbstractQueryBuilder state) {
        showQuery = !Boolean.TRUE.equals(state.get("query.collapsed"));
        setQueryBuilderCollapsed(showQuery);
    }

    private static int intValue(Object value, int fallback) {
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }
}
