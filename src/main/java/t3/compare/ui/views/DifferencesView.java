package t3.compare.ui.views;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import t3.compare.ui.DiffMode;
import t3.compare.ui.result.ComparisonResult.Difference;
import t3.utils.as.EndpointRole;
import t3.utils.swt.UiThread;

/**
 * The documents that a comparison found not identical, a page at a time: each with how it differs
 * (values differ, only in the source, only in the target) and its _id on each side. The selected
 * document is read from the source and target collections and shown side by side. The content is
 * built lazily, by {@link #initialize()}, once the view has its size.
 */
public class DifferencesView extends Composite {

    /**
     * Example: 250 differences give 3 pages, holding rows 0–99, 100–199 and 200–249.
     */
    private static final int PAGE_SIZE = 100;
    /**
     * Indented JSON for the side-by-side document panels.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().indent(true).build();

    private final QueryType queryType;
    private final boolean showSource;
    private final boolean showTarget;
    /**
     * One Color per mode, made the first time that mode is shown and reused after that.
     */
    private final Map<DiffMode, Color> colors = new EnumMap<>(DiffMode.class);
    private Connection2 sourceConnection;
    private Connection2 targetConnection;
    private CollectionConfig sourceConfig;
    private CollectionConfig targetConfig;
    private ComparisonConfig comparisonConfig;
    private List<?> differenceSummary = new ArrayList<>();
    private List<Difference> differences = new ArrayList<>();
    private int page;
    private BiConsumer<EndpointRole, List<Difference>> syncHandler;

    private Label summaryLabel;
    private Table table;
    private Label pageLabel;
    private Button previous;
    private Button next;
    private StyledText sourceText;
    private StyledText targetText;

    /**
     * @param queryType  the kind of query whose results are compared
     * @param showSource whether the selected document is shown as it is in the source
     * @param showTarget whether the selected document is shown as it is in the target
     */
    public DifferencesView(Composite parent, QueryType queryType, boolean showSource, boolean showTarget) {
        super(parent, SWT.NONE);
        this.queryType = queryType;
        this.showSource = showSource;
        this.showTarget = showTarget;
        // Registered in the constructor, so colours created later are still freed when the view is
        // disposed.
        addDisposeListener(e -> colors.values().forEach(Color::dispose));
    }

    /** Builds the content and shows the current page; later calls do nothing. */
    public void initialize() {
        // The same flag that showPage checks, so setters called before this only store their
        // values.
        if (UiThread.isInitialized(this)) {
            return;
        }
        // The flag is set before the widgets are built. The final showPage() call depends on it
        // being set.
        setData(UiThread.INITIALIZED_KEY, Boolean.TRUE);
        // Four columns: the summary, "<", the page label and ">". The rows below span all four.
        setLayout(new GridLayout(4, false));
        summaryLabel = new Label(this, SWT.WRAP);
        summaryLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        previous = new Button(this, SWT.PUSH);
        previous.setText("<");
        // setPage clamps the number, so paging past either end stays on the first or last page.
        previous.addListener(SWT.Selection, e -> setPage(page - 1));
        pageLabel = new Label(this, SWT.NONE);
        next = new Button(this, SWT.PUSH);
        next.setText(">");
        next.addListener(SWT.Selection, e -> setPage(page + 1));

        // The handler must be set before this call; setting it later adds no buttons.
        if (syncHandler != null) {
            Composite syncBar = new Composite(this, SWT.NONE);
            syncBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
            syncBar.setLayout(new RowLayout(SWT.HORIZONTAL));
            addSyncButton(syncBar, "Sync Selected to Target", EndpointRole.SOURCE, true);
            addSyncButton(syncBar, "Sync All to Target", EndpointRole.SOURCE, false);
            addSyncButton(syncBar, "Sync Selected to Source", EndpointRole.TARGET, true);
            addSyncButton(syncBar, "Sync All to Source", EndpointRole.TARGET, false);
        }
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        // Multiple selection is allowed only when sync is offered, for the "Sync Selected"
        // buttons.
        table = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | (syncHandler != null ? SWT.MULTI : SWT.SINGLE));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        for (String title : new String[] {"Difference", "Source _id", "Target _id"}) {
            TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(title);
            column.setWidth(220);
        }
        // Each selection change starts new reads of both documents.
        table.addListener(SWT.Selection, e -> showDocuments());
        // With neither side shown, no panels are made and both texts stay null. showDocument
        // checks for that.
        if (showSource || showTarget) {
            SashForm documents = new SashForm(sash, SWT.HORIZONTAL);
            sourceText = showSource ? new StyledText(documents, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL) : null;
            targetText = showTarget ? new StyledText(documents, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL) : null;
        }
        showPage();
        layout(true, true);
    }

    /**
     * Offers sync buttons above the list (set before {@link #initialize()}): the handler gets the
     * side copied from ({@code SOURCE}: source to target) and the selected or all differences.
     */
    public void setSyncHandler(BiConsumer<EndpointRole, List<Difference>> handler) {
        this.syncHandler = handler;
    }

    private void addSyncButton(Composite bar, String text, EndpointRole from, boolean selectedOnly) {
        Button button = new Button(bar, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, e -> {
            List<Difference> chosen = new ArrayList<>();
            if (selectedOnly) {
                for (TableItem item : table.getSelection()) {
                    // The data is the Difference that showPage stored on the row.
                    chosen.add((Difference) item.getData());
                }
            } else {
                // "All" means every difference on every page, not just the rows of the current
                // page.
                chosen.addAll(differences);
            }
            // An empty choice never reaches the handler.
            if (!chosen.isEmpty()) {
                syncHandler.accept(from, chosen);
            }
        });
    }

    public void setSourceConnection(Connection2 connection) {
        this.sourceConnection = connection;
    }

    public void setTargetConnection(Connection2 connection) {
        this.targetConnection = connection;
    }

    public void setCollectionConfigs(CollectionConfig source, CollectionConfig target) {
        this.sourceConfig = source;
        this.targetConfig = target;
    }

    public void setComparisonConfig(ComparisonConfig config) {
        this.comparisonConfig = config;
    }

    public ComparisonConfig getComparisonConfig() {
        return comparisonConfig;
    }

    public QueryType getQueryType() {
        return queryType;
    }

    /** The names of the fields that differ somewhere, shown above the list. */
    public void setDifferenceSummary(List<?> fieldNames) {
        // A null list counts as empty. Any other list is kept as given, not copied.
        this.differenceSummary = fieldNames == null ? new ArrayList<>() : fieldNames;
        showPage();
    }

    public void setDifferences(List<Difference> differences) {
        // A null list counts as empty, and the list is kept as given. The page number is left
        // unchanged.
        this.differences = differences == null ? new ArrayList<>() : differences;
        showPage();
    }

    /** Shows the given page (from 0) of the differences, kept within the pages there are. */
    public void setPage(int page) {
        // Java integer division truncates toward zero: 250 rows give (249 / 100) = 2, and 0 rows
        // give (-1 / 100) = 0.
        int last = Math.max(0, (differences.size() - 1) / PAGE_SIZE);
        this.page = Math.max(0, Math.min(page, last));
        showPage();
    }

    private void showPage() {
        if (!UiThread.isInitialized(this)) {
            return;
        }
        // Ceiling division: 250 rows give 3 pages, 200 give 2. An empty list still shows one page.
        int pages = Math.max(1, (differences.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        summaryLabel.setText(differences.size() + " documents differ" + (differenceSummary.isEmpty() ? ""
                : "; fields with differences: " + String.join(", ", differenceSummary.stream().map(String::valueOf).toList())));
        pageLabel.setText("Page " + (page + 1) + " of " + pages);
        previous.setEnabled(page > 0);
        next.setEnabled(page + 1 < pages);
        // The rows of the current page are rebuilt from scratch on every call.
        table.removeAll();
        int end = Math.min(differences.size(), (page + 1) * PAGE_SIZE);
        // The start is clamped to the end, so a page past the data gives an empty range instead of
        // an exception.
        for (Difference difference : differences.subList(Math.min(page * PAGE_SIZE, end), end)) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[] {difference.getMode().getLabel(), idText(difference.getSourceId()),
                    idText(difference.getTargetId())});
            // Rows of the same mode share one Color, which the dispose listener frees.
            item.setBackground(colors.computeIfAbsent(difference.getMode(), m -> new Color(getDisplay(), m.getColor())));
            item.setData(difference);
        }
        // Rebuilding the rows drops the selection, so the document panels are cleared to match.
        if (sourceText != null) {
            sourceText.setText("");
        }
        if (targetText != null) {
            targetText.setText("");
        }
        layout(true, true);
    }

    private static String idText(Object id) {
        // Document ids show as JSON, other ids through String.valueOf, and a missing id as empty.
        return id == null ? "" : id instanceof Document ? ((Document) id).toJson() : String.valueOf(id);
    }

    /** Reads the selected document from each side in the background and shows it. */
    private void showDocuments() {
        TableItem[] selection = table.getSelection();
        if (selection.length == 0) {
            return;
        }
        // Only the first selected row is shown, even when several are selected.
        Difference difference = (Difference) selection[0].getData();
        showDocument(sourceText, sourceConnection, sourceConfig, difference.getSourceId());
        showDocument(targetText, targetConnection, targetConfig, difference.getTargetId());
    }

    private void showDocument(StyledText text, Connection2 connection, CollectionConfig config, Object id) {
        if (text == null) {
            return;
        }
        // A null id means the document exists on the other side only. A missing connection or
        // config shows "(not connected)".
        if (id == null || connection == null || config == null) {
            text.setText(id == null ? "(no document)" : "(not connected)");
            return;
        }
        // The read runs off the UI thread, in the common pool, and takes the first document with
        // that _id.
        CompletableFuture.supplyAsync(() -> connection.getDatabase(config.getDatabaseName())
                .getCollection(config.getCollectionName()).find(new Document("_id", id)).first())
                .whenComplete((document, error) -> getDisplay().asyncExec(() -> {
                    // The view can be closed before the read finishes.
                    if (text.isDisposed()) {
                        return;
                    }
                    if (error != null) {
                        Logger.warn(error, "Cannot read document {}", id);
                        text.setText("Cannot read the document: " + error.getMessage());
                    } else {
                        // A null result means no document with that _id is there any more.
                        text.setText(document == null ? "(document no longer exists)" : document.toJson(JSON));
                    }
                }));
    }
}
