package t3.utils.docsview.cursor;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import com.mongodb.client.MongoCursor;

import org.bson.Document;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FieldLookup;
import app.utils.QueryLabels;
import app.utils.QueryResult;
import app.utils.docsview.DocumentViewStack;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.FeatureGatedView;
import app.utils.docsview.QueryType;
import app.utils.gui.ContextMenuItem;
import t3.utils.codec.DocumentConverter;
import t3.utils.export.node.AggregateQuerySource;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ExportCellsSource;
import t3.utils.export.node.ExportDocumentsSource;
import t3.utils.export.node.FindQuerySource;
import t3.utils.export.wizard.model.ExportWizardModel;
import t3.utils.export.wizard.model.config.ExportConfiguration;
import t3.utils.export.wizard.model.config.ExportConfigurations;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;
import t3.utils.jsoneditor.ScriptText;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;
import t3.utils.store.ViewType;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.timing.TimingDisplay;
import t3.utils.view.ContainerView;

/**
 * Documents view over the cursor of a query that has already run (a find or an aggregation): the
 * documents are read from the cursor as the pages are shown, and kept, so earlier pages show again
 * without reading. The status bar tells when the query started and ended and how long it took.
 */
public class CursorDocsView extends FeatureGatedView {

    private final PageRequest query;
    private final AggregateQuery auxQuery;
    private final MongoCursor cursor;
    private final Runnable afterCollapse;
    private final QueryResult readDocuments;
    private final StatusBar statusBar;
    private Duration queryDuration = Duration.ZERO;

    /**
     * @param query         the query that gave the cursor
     * @param auxQuery      a second query to export instead of the first, or null
     * @param cursor        the cursor to read the documents from
     * @param afterCollapse run after the documents are collapsed, or null
     * @param pageSize      the number of documents of a page
     */
    public CursorDocsView(Composite parent, QueryType queryType, PageRequest query, AggregateQuery auxQuery,
            MongoCursor cursor, ContainerView containerView, ViewType viewType, Runnable afterCollapse, int pageSize,
            AppFeature feature) {
        super(parent, SWT.NONE, containerView, feature);
        this.query = query;
        this.auxQuery = auxQuery;
        this.cursor = cursor;
        this.afterCollapse = afterCollapse;
        this.readDocuments = new QueryResult(query);
        this.defaultPageSize = pageSize > 0 ? pageSize : AppSettings.getInstance().getPageSize();
        this.pageSize = defaultPageSize;
        if (containerView != null) {
            containerContext = containerView.getContext();
        }
        if (query != null) {
            databaseName = query.getDatabaseName();
            collectionName = query.getCollectionName();
        }

        setLayout(LayoutFactory.create().build());
        initControls(this);
        toolBarArea.setLayout(LayoutFactory.create().build());
        viewStack = new DocumentViewStack(this, queryType, this, pairOptions);
        viewStack.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
        viewStack.init(false, true, false, viewType, AppSettings.getInstance().getDisplayOptions());
        registerControlListeners(this);
        if (viewType != ViewType.TREE_VIEW) {
            registerTableListeners(this);
        }
        setViewType(viewType);
        initViewState();
        registerViewListeners(this);
        statusBar = new StatusBar(this);
        statusBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        addDisposeListener(e -> closeCursor());

        loadPage(defaultPageSize, 0);
    }

    /** The base items, the last page item, which reads the rest of the cursor, and Export Documents. */
    @Override
    protected void createToolItems() {
        super.createToolItems();
        ToolItem lastPageItem = new ToolItem(toolBar, SWT.PUSH);
        lastPageItem.setImage(IconManager.getIcon(IconKey.LastPage));
        lastPageItem.setToolTipText("Show last page of results");
        lastPageItem.addListener(SWT.Selection, e -> loadPage(pageSize, -1));
        ToolItem exportItem = new ToolItem(toolBar, SWT.PUSH);
        exportItem.setImage(IconManager.getIcon(IconKey.TaskExport));
        exportItem.setToolTipText("Export Documents");
        exportItem.addListener(SWT.Selection, e -> exportDocuments());
    }

    /** The base items and Export Documents. */
    @Override
    protected void addContextMenuItems(Menu menu, DocumentSelection selection) {
        super.addContextMenuItems(menu, selection);
        MenuItem exportItem = new ContextMenuItem(menu, SWT.PUSH);
        exportItem.setText("Export Documents");
        exportItem.setImage(exportImage);
        exportItem.addListener(SWT.Selection, e -> exportDocuments());
    }

    /**
     * Shows the page, reading from the cursor the documents not read yet; start -1 reads the whole
     * cursor and shows its last page.
     */
    @Override
    public void loadPage(int size, int start) {
        if (!isShellFeatureAllowed()) {
            return;
        }
        int end = start < 0 ? Integer.MAX_VALUE : start + Math.max(1, size);
        long begin = System.currentTimeMillis();
        boolean complete = false;
        try {
            while (readDocuments.getDocumentList().size() < end && cursor != null && cursor.hasNext()) {
                Object next = cursor.next();
                if (next instanceof Document) {
                    readDocuments.addDocument(DocumentConverter.toStrictObject((Document) next));
                }
            }
            complete = cursor == null || !cursor.hasNext();
        } catch (RuntimeException e) {
            Logger.warn(e, "Reading the documents of the cursor failed");
            showError("Retrieve Documents", e);
        }
        readDocuments.setDuration(queryDuration.plusMillis(System.currentTimeMillis() - begin));
        currentResult = readDocuments;
        showResult(readDocuments, complete);
        // Known only once the cursor is read to its end.
        setTotalCount(complete ? readDocuments.getDocumentList().size() : -1);
        if (start < 0) {
            start = (readDocuments.getDocumentList().size() - 1) / size * size;
        }
        super.loadPage(size, start);
    }

    /** The time the query took on the server. */
    public void setQueryDuration(Duration queryDuration) {
        this.queryDuration = queryDuration == null ? Duration.ZERO : queryDuration;
        readDocuments.setDuration(this.queryDuration);
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * Adds a subclass's own controls to the given area (the status bar); the owner calls it once
     * the view is built, since a subclass's fields are set only after this class's constructor.
     */
    protected void createExtraControls(Composite composite) {
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public PageRequest getQuery() {
        return query;
    }

    /**
     * The query whose documents are exported: the second query when there is one.
     */
    @Override
    public Object getExportSource() {
        return auxQuery != null ? auxQuery : query;
    }

    /**
     * Opens the export wizard for the query's documents: those read so far (with the rest, which
     * the query run again gives), the query run again, the selected documents, or the whole
     * collection; the export then runs in a tab of the window.
     */
    @Override
    public void exportDocuments() {
        PageRequest source = auxQuery != null ? auxQuery : query;
        if (source == null || getConnection() == null) {
            Logger.error("No query to export the documents of");
            return;
        }
        ExportConfiguration config;
        String label;
        if (source instanceof FindQuery) {
            FindQuery find = (FindQuery) source;
            String filter = ScriptText.merge(find.getFilter() == null ? "" : FieldLookup.toJson(find.getFilter()),
                    find.getQueryText());
            String projection = find.getProjection() == null ? "" : FieldLookup.toJson(find.getProjection());
            String sort = find.getSort() == null ? "" : FieldLookup.toJson(find.getSort());
            config = ExportConfigurations.forFind();
            config.querySource = new FindQuerySource(getConnection(), databaseName, collectionName, filter, projection,
                    sort, find.getSkip(), find.getLimit(), find.getMaxTime(), FieldLookup.toDocument(find.getOptions()));
            label = QueryLabels.describeFind(collectionName, filter, projection, sort, find.getSkip(), find.getLimit(),
                    find.getMaxTime(), find.getOptions());
        } else {
            AggregateQuery aggregate = (AggregateQuery) source;
            config = ExportConfigurations.forAggregate();
            config.querySource = new AggregateQuerySource(aggregate);
            label = QueryLabels.describeAggregate(collectionName, aggregate.getPipeline(), aggregate.getOptions(),
                    aggregate.getCollation());
        }
        if (viewStack != null && !viewStack.getSelectedDocuments().isEmpty()) {
            config.selectedAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_SELECTED_DOCUMENTS);
            config.selectedSource = new ExportCellsSource(viewStack.getSelectedDocuments(), getColumns(),
                    databaseName, collectionName);
        }
        if (!readDocuments.getDocuments().isEmpty()) {
            config.cursorSource = new ExportDocumentsSource(label, readDocuments.getDocuments(), query, getColumns(),
                    databaseName, collectionName);
            config.cursorAvailable = () -> AppInfo.hasFeature(AppFeature.EXPORT_CURRENT_CURSOR);
        }
        config.collectionSource = new CollectionSource(getConnection(), databaseName, collectionName);

        ExportWizardModel model = new ExportWizardModel(config);
        if (new SourceDialog(getShell(), model).open() == Window.OK) {
            TabFolder folder = EditorContainer.forShell(getShell()).getActiveFolder();
            AppWindow.getInstance().openExportTab(model.getExportConfig(), model.getExportFormat(), "T3WizardDialog",
                    folder);
        }
    }

    @Override
    public void collapseAll() {
        super.collapseAll();
        if (afterCollapse != null) {
            afterCollapse.run();
        }
    }

    private void closeCursor() {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (RuntimeException e) {
            Logger.debug(e, "Closing the cursor failed");
        }
    }

    /**
     * The bottom line of the view: when the query started and ended, and how long it took.
     */
    public static class StatusBar extends Composite {

        private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

        private final TimingDisplay timing;
        private final Label endLabel;

        public StatusBar(Composite parent) {
            super(parent, SWT.NONE);
            GridLayout layout = new GridLayout(2, false);
            layout.marginHeight = 2;
            setLayout(layout);
            timing = new TimingDisplay(this);
            timing.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
            endLabel = new Label(this, SWT.NONE);
            endLabel.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build());
        }

        public void setStartTime(LocalDateTime start) {
            if (UiThread.isAlive(timing)) {
                timing.setTimestamp(start);
            }
        }

        public void setDuration(Duration duration) {
            if (UiThread.isAlive(timing)) {
                timing.setDuration(duration, true);
            }
        }

        public void setEndTime(LocalDateTime end) {
            if (UiThread.isAlive(endLabel)) {
                endLabel.setText(end == null ? "" : "Ended " + TIME.format(end));
                layout(true, true);
            }
        }
    }
}
