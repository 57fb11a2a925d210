package t3.comparison.ui.results;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.diff.model.ComparisonContext;
import app.restore.key.DocumentKey;
import app.restore.key.KeySet;
import app.secure.store.StoreException;
import app.sync.SyncContext;
import app.sync.SyncRunner;
import app.utils.connman.Connection2;
import app.utils.docsview.QueryType;
import app.utils.document.Document2;
import t3.export.dialog.listeners.DocPair;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.codec.DocumentConverter;

/**
 * Paged table of the documents of a Collection History comparison: for each document its recorded
 * version next to the current one, and the choice of how a restore treats it (inserted as a new
 * document unless marked to be skipped or overwritten). A page of document pairs is read from the
 * history when it is shown.
 */
public class ResultsPanel extends Composite {

    private static final int PAGE_SIZE = 50;

    private final SyncRunner runner;
    private final Table table;
    private final TableColumn beforeColumn;
    private final TableColumn afterColumn;
    private Connection2 connection;
    private ContentTabItem tabItem;
    private ComparisonConfig comparisonConfig;
    private List<ComparisonContext> rows = new ArrayList<>();
    /**
     * Replaced as a whole by setRecords, while skipped and overwritten keep their marks across
     * pages and refreshes.
     */
    private KeySet records = KeySet.create();
    /**
     * A key is in at most one of skipped and overwritten: each marking method removes it from the
     * other set. A key in neither is restored as a new document.
     */
    private final KeySet skipped = KeySet.create();
    private final KeySet overwritten = KeySet.create();
    private List<DocPair> pairs = new ArrayList<>();
    private int from;
    private int to;
    private Consumer<Boolean> selectionListener = selected -> {
    };

    public ResultsPanel(Composite parent, QueryType queryType, Connection2 connection, boolean history,
                        boolean checkExisting, SyncContext context) throws StoreException {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.runner = new SyncRunner(context);
        setLayout(new FillLayout());
        table = new Table(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        addColumn("_id", 140);
        beforeColumn = addColumn("Before", 360);
        afterColumn = addColumn("After", 360);
        addColumn("Restore as", 140);
        // The listener learns only whether any row is selected, not which rows.
        table.addListener(SWT.Selection, e -> selectionListener.accept(table.getSelectionCount() > 0));
        // Stops background reads when the panel goes away.
        addDisposeListener(e -> runner.stop());
    }

    private TableColumn addColumn(String text, int width) {
        TableColumn column = new TableColumn(table, SWT.LEFT);
        column.setText(text);
        column.setWidth(width);
        return column;
    }

    public void setTabItem(ContentTabItem tabItem) {
        this.tabItem = tabItem;
    }

    public void setConnection(Connection2 connection) {
        this.connection = connection;
    }

    public void setComparisonConfig(ComparisonConfig comparisonConfig) {
        this.comparisonConfig = comparisonConfig;
    }

    /**
     * The comparison entries, one per document, in the order they are listed.
     */
    public void setRows(List rows) {
        // Copied, so later changes to the caller's list don't shift the shown page.
        this.rows = new ArrayList<>(rows);
    }

    /**
     * The names of the fields that the recorded changes touched, shown as the table's tooltip.
     */
    public void setItems(List items) {
        // Every element must be a String. An empty list removes the tooltip.
        table.setToolTipText(items.isEmpty() ? null : "Changed fields: " + String.join(", ", (List<String>) items));
    }

    /**
     * The keys of all documents a restore would write.
     */
    public void setRecords(KeySet records) {
        this.records = records;
    }

    public void setLabels(String before, String after) {
        beforeColumn.setText(before);
        afterColumn.setText(after);
    }

    public void setSources(CollectionConfig source, CollectionConfig target) {
        setLabels("Collection History of " + source.getCollectionName(), target.getCollectionName());
    }

    public void setSelectionListener(Consumer<Boolean> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setOffset(int offset) {
        // E.g. offset 100 asks for rows 100 to 149; showRange trims the end to the row count.
        showRange(offset, offset + PAGE_SIZE);
    }

    public int getCount() {
        return rows.size();
    }

    public int getTotalCount() {
        return rows.size();
    }

    /**
     * Shows the documents from index from (inclusive) to to (exclusive), reading their recorded and
     * current versions in the background.
     */
    public void showRange(int from, int to) {
        // Both bounds are clamped to the rows, from within [0, size] and to within [from, size].
        // E.g. with 120 rows, showRange(100, 150) shows 100 to 120.
        this.from = Math.max(0, Math.min(from, rows.size()));
        this.to = Math.max(this.from, Math.min(to, rows.size()));
        // The page is drawn at once with empty Before and After columns, which fill in when the
        // read completes.
        pairs = new ArrayList<>();
        render();
        if (this.to > this.from) {
            // Reads to - from entries starting at index from.
            runner.execute(this.from, this.to - this.from, rows).whenComplete((result, error) -> {
                // A failed read is only logged, and the page keeps its empty version columns.
                if (error != null) {
                    Logger.error((Throwable) error);
                    return;
                }
                // The completion can run off the UI thread, so widgets are touched through
                // asyncExec, and not at all once the panel is disposed.
                getDisplay().asyncExec(() -> {
                    if (!isDisposed()) {
                        pairs = ((SyncContext) result).getItems();
                        render();
                    }
                });
            });
        }
    }

    /**
     * Reads the shown page again.
     */
    public void refresh() {
        showRange(from, to);
    }

    /**
     * Marks the selected documents to be overwritten with their Collection History version; with
     * nothing selected nothing changes.
     */
    public void reset() {
        // Moves each selected key from skipped to overwritten.
        for (DocumentKey key : selectedKeys()) {
            skipped.remove(key);
            overwritten.add(key);
        }
    }

    public void skipSelected() {
        for (DocumentKey key : selectedKeys()) {
            overwritten.remove(key);
            skipped.add(key);
        }
    }

    /**
     * Being in neither set is what makes a key a new document.
     */
    public void insertSelectedAsNew() {
        for (DocumentKey key : selectedKeys()) {
            overwritten.remove(key);
            skipped.remove(key);
        }
    }

    public void refreshAfterSkip() {
        render();
    }

    public void refreshAfterInsert() {
        render();
    }

    public KeySet getSkippedKeys() {
        // Returns a copy, so the caller can't change the panel's marks.
        return copy(skipped, null, null);
    }

    public KeySet getOverwriteKeys() {
        return copy(overwritten, null, null);
    }

    /**
     * Every document that is neither skipped nor overwritten is inserted as a new document.
     */
    public KeySet getInsertKeys() {
        // Equals records minus the skipped and overwritten keys.
        return copy(records, skipped, overwritten);
    }

    /**
     * A null exclusion set excludes nothing.
     */
    private static KeySet copy(KeySet keys, KeySet without, KeySet without2) {
        KeySet result = KeySet.create();
        for (DocumentKey key : keys) {
            if ((without == null || !without.contains(key)) && (without2 == null || !without2.contains(key))) {
                result.add(key);
            }
        }
        return result;
    }

    private List<DocumentKey> selectedKeys() {
        List<DocumentKey> keys = new ArrayList<>();
        for (TableItem item : table.getSelection()) {
            // render stores each row's DocumentKey as its data.
            keys.add((DocumentKey) item.getData());
        }
        return keys;
    }

    private void render() {
        if (table.isDisposed()) {
            return;
        }
        table.removeAll();
        // from and to were clamped by showRange.
        for (ComparisonContext row : rows.subList(from, to)) {
            DocumentKey key = DocumentKey.of(row.getSourceValue());
            DocPair pair = findPair(row.getSourceValue());
            TableItem item = new TableItem(table, SWT.NONE);
            item.setData(key);
            // Skipped takes precedence over Overwrite; a key marked as neither shows as a new
            // document.
            item.setText(new String[]{key.toDisplayString(),
                    pair == null ? "" : toJson(pair.getSource()),
                    pair == null ? "" : toJson(pair.getTarget()),
                    skipped.contains(key) ? "Skipped" : overwritten.contains(key) ? "Overwrite" : "New document"});
        }
        // removeAll dropped the selection, so the listener is told nothing is selected.
        selectionListener.accept(false);
    }

    private DocPair findPair(Object id) {
        for (DocPair pair : pairs) {
            // A pair is matched by its source document's _id, or by its target's when there is no
            // source. Ids are compared as strings, so 1 and "1" match.
            Document2 side = pair.getSource() != null ? pair.getSource() : pair.getTarget();
            if (side != null && Objects.equals(String.valueOf(side.getId()), String.valueOf(id))) {
                return pair;
            }
        }
        return null;
    }

    private static String toJson(Document2 document) {
        return document == null ? "" : DocumentConverter.toDocument(document).toJson();
    }
}
