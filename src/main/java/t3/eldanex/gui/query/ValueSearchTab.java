package t3.eldanex.gui.query;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;

import app.utils.ResultRow;
import app.utils.connman.Connection2;
import t3.utils.codec.DocumentConverter;
import t3.utils.ar.tabs.TabContent;
import t3.utils.ar.tabs.TabFolder;

/**
 * The Value Search tab: finds, in the collections of a database (or in one collection), the values
 * whose text contains the searched text, ignoring case, and lists each hit with its collection,
 * the document's _id, the field path and the value. The search runs in the background and stops
 * with the Stop button or when the tab closes.
 */
public class ValueSearchTab extends TabContent {

    private final Connection2 connection;
    private final String database;
    private final String collection;
    private Text searchText;
    private Button searchButton;
    private Button stopButton;
    private Table results;
    /** The viewer of the hits; each row's data is its {@link ResultRow}. */
    TableViewer tableViewer;
    private Label status;
    private volatile boolean stopped = true;

    private ValueSearchTab(TabFolder folder, Connection2 connection, String database, String collection) {
        super(folder, SWT.NONE);
        this.connection = connection;
        this.database = database;
        this.collection = collection;
        addDisposeListener(e -> stopped = true);
    }

    /**
     * A search tab for the database, limited to the collection when one is given.
     */
    public static ValueSearchTab create(Connection2 connection, String database, String collection,
            TabFolder folder) {
        return new ValueSearchTab(folder, connection, database, collection);
    }

    /** Builds the tab's controls. */
    public void populate() {
        setLayout(new GridLayout(4, false));
        new Label(this, SWT.NONE).setText("Find value in " + database
                + (collection == null ? " (all collections):" : "." + collection + ":"));
        searchText = new Text(this, SWT.BORDER | SWT.SEARCH);
        searchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        searchText.addListener(SWT.DefaultSelection, e -> search());
        searchButton = new Button(this, SWT.PUSH);
        searchButton.setText("Search");
        searchButton.addListener(SWT.Selection, e -> search());
        stopButton = new Button(this, SWT.PUSH);
        stopButton.setText("Stop");
        stopButton.setEnabled(false);
        stopButton.addListener(SWT.Selection, e -> stopped = true);

        results = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        results.setHeaderVisible(true);
        results.setLinesVisible(true);
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        for (String title : new String[] {"Collection", "_id", "Field", "Value"}) {
            TableColumn column = new TableColumn(results, SWT.LEFT);
            column.setText(title);
            column.setWidth(180);
        }
        tableViewer = new TableViewer(results);
        Button openButton = new Button(this, SWT.PUSH);
        openButton.setText("Open in Collection Tab");
        openButton.setToolTipText("Open the selected hit's document in a collection tab");
        openButton.addSelectionListener(new TableRowEditListener(this));
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        layout(true, true);
    }

    @Override
    public boolean setFocus() {
        return searchText != null && !searchText.isDisposed() ? searchText.setFocus() : super.setFocus();
    }

    /** Runs the search again with the text in the search field. */
    public void refresh() {
        search();
    }

    private void search() {
        String text = searchText.getText();
        if (StringUtils.isBlank(text) || !stopped) {
            return;
        }
        results.removeAll();
        stopped = false;
        searchButton.setEnabled(false);
        stopButton.setEnabled(true);
        Thread thread = new Thread(() -> run(text.toLowerCase(Locale.ROOT)), "Value search");
        thread.setDaemon(true);
        thread.start();
    }

    private void run(String needle) {
        int hits = 0;
        int scanned = 0;
        String outcome;
        try {
            List<String> names = collection != null ? List.of(collection)
                    : connection.getCollectionNames(database, false, false);
            for (String name : names) {
                if (stopped) {
                    break;
                }
                showStatus("Searching " + name + "...");
                try (MongoCursor<Document> cursor = connection.getDatabase(database).getCollection(name).find()
                        .iterator()) {
                    while (cursor.hasNext() && !stopped) {
                        Document document = cursor.next();
                        scanned++;
                        List<String[]> found = new ArrayList<>();
                        collect(document, "", needle, found);
                        for (String[] hit : found) {
                            addRow(new ResultRow(DocumentConverter.toStrictObject(document), database, name,
                                    List.of(), List.of()), String.valueOf(document.get("_id")), hit[0], hit[1]);
                            hits++;
                        }
                    }
                }
            }
            outcome = (stopped ? "Stopped: " : "") + hits + " value(s) found in " + scanned + " document(s)";
        } catch (RuntimeException e) {
            Logger.warn(e, "Value search in {} failed", database);
            outcome = "Search failed: " + e.getMessage();
        }
        String message = outcome;
        stopped = true;
        runOnUi(() -> {
            status.setText(message);
            searchButton.setEnabled(true);
            stopButton.setEnabled(false);
        });
    }

    /** Adds the path and text of every value below {@code value} whose text contains the needle. */
    private static void collect(Object value, String path, String needle, List<String[]> into) {
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                collect(entry.getValue(), path.isEmpty() ? String.valueOf(entry.getKey()) : path + "." + entry.getKey(),
                        needle, into);
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                collect(list.get(i), path + "[" + i + "]", needle, into);
            }
        } else if (value != null && String.valueOf(value).toLowerCase(Locale.ROOT).contains(needle)) {
            into.add(new String[] {path, String.valueOf(value)});
        }
    }

    private void addRow(ResultRow row, String id, String field, String value) {
        runOnUi(() -> {
            TableItem item = new TableItem(results, SWT.NONE);
            item.setText(new String[] {row.getCollectionName(), id, field, value});
            item.setData(row);
        });
    }

    public Connection2 getConnection() {
        return connection;
    }

    private void showStatus(String message) {
        runOnUi(() -> status.setText(message));
    }

    private void runOnUi(Runnable action) {
        if (isDisposed()) {
            return;
        }
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                action.run();
            }
        });
    }
}
