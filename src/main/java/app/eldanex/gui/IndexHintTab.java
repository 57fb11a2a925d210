package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.BsonDocument;
import org.bson.BsonInt32;
import org.bson.BsonString;
import org.bson.BsonValue;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.connman.Connection2;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.UiThread;

/**
 * The query builder's index hint: the collection's indexes, of which the chosen one is the query's
 * hint by its name or by its key pattern, or a collection scan ({$natural: 1}). Its saved state is
 * an {@link IndexHintTabProvider}.
 */
public class IndexHintTab extends Composite implements ActionCallback {

    /** Hint by the chosen index's name. */
    Button hintButton;
    /** Hint by the chosen index's key pattern. */
    Button scanButton;
    /** The kind of hint; null for none. */
    IndexReportType reportType;

    private final ViewTab view;
    private final org.eclipse.swt.widgets.List indexList;
    private final List<Document> indexes = new ArrayList<>();
    /** The index chosen in the saved state, selected once the indexes are read. */
    private String savedIndex;

    /**
     * Builds the hint panel in the context's "parent" for the collection tab given as "view",
     * with the hint of the saved state.
     */
    public IndexHintTab(IndexHintTabProvider state, TabContext context) {
        super((Composite) context.get("parent"), SWT.NONE);
        this.view = (ViewTab) context.get("view");
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        indexList = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
        indexList.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        indexList.setToolTipText("Index hint: the index the query uses");
        indexList.addMouseListener(new MouseDownListener(this));
        indexList.addListener(SWT.Selection, e -> {
            notifyChanged();
            applyChanges();
        });
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(2, false));
        buttons.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        hintButton = new Button(buttons, SWT.RADIO);
        hintButton.setText("By name");
        hintButton.setToolTipText("Hint by the index's name");
        hintButton.addListener(SWT.Selection, e -> chooseKind(hintButton, IndexReportType.INDEX_NAME));
        scanButton = new Button(buttons, SWT.RADIO);
        scanButton.setText("By keys");
        scanButton.setToolTipText("Hint by the index's key pattern");
        scanButton.addListener(SWT.Selection, e -> chooseKind(scanButton, IndexReportType.INDEX_SPEC_DOC));
        Button collectionScan = new Button(buttons, SWT.PUSH);
        collectionScan.setText("Collection scan");
        collectionScan.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        collectionScan.addSelectionListener(new CollectionScanListener(this));

        // The kind is stored under its enum name; valueOf throws IllegalArgumentException for a
        // name that is not an IndexReportType constant.
        Object type = state.get("reportType");
        reportType = type == null ? null : IndexReportType.valueOf(type.toString());
        savedIndex = (String) state.get("index");
        // By name is the default radio, also when there is no hint. With a saved collection scan
        // neither radio is selected; by keys is selected only for INDEX_SPEC_DOC.
        hintButton.setSelection(reportType != IndexReportType.INDEX_SPEC_DOC && reportType != IndexReportType.COLLECTION_SCAN);
        scanButton.setSelection(reportType == IndexReportType.INDEX_SPEC_DOC);
        // This runs before any index is read. A saved by-name hint already applies through
        // savedIndex, while the list is still empty.
        applyChanges();
    }

    /** Reads the collection's indexes into the list, keeping the chosen one. */
    void loadIndexes(Connection2 connection, String database, String collection) {
        // There is nothing to read without a connection or collection, or once the list has been
        // disposed.
        if (connection == null || collection == null || UiThread.isGone(indexList)) {
            return;
        }
        // The chosen name is taken before the list is cleared. While nothing is selected yet, it
        // falls back to the saved name.
        String chosen = selectedIndex() != null ? selectedIndex().getString("name") : savedIndex;
        indexes.clear();
        indexList.removeAll();
        try {
            connection.getDatabase(database).getCollection(collection).listIndexes().into(indexes);
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot list the indexes of {}.{}", database, collection);
        }
        for (Document index : indexes) {
            indexList.add(index.getString("name"));
            // A collection scan keeps every index unselected, so getHint keeps returning $natural.
            if (index.getString("name").equals(chosen) && reportType != IndexReportType.COLLECTION_SCAN) {
                indexList.select(indexList.getItemCount() - 1);
            }
        }
        applyChanges();
    }

    private void chooseKind(Button button, IndexReportType type) {
        if (button.getSelection()) {
            // Choosing a kind with no index selected gives no hint.
            reportType = selectedIndex() == null ? null : type;
            notifyChanged();
            applyChanges();
        }
    }

    private Document selectedIndex() {
        int index = indexList.getSelectionIndex();
        // getSelectionIndex is -1 when nothing is selected. The size check keeps a list item
        // without a matching document from being read.
        return index < 0 || index >= indexes.size() ? null : indexes.get(index);
    }

    /** Forgets the chosen index. */
    void resetSelection() {
        indexList.deselectAll();
        // Once the saved name is forgotten, getHint no longer hints by it before the indexes are
        // read.
        savedIndex = null;
    }

    /**
     * A press on the index list: the index chosen by it gives the hint, of the kind the buttons
     * show (by name unless by keys is chosen), once the list has taken the press.
     */
    void handleMouseDown() {
        // After a collection scan neither radio is set, so a press on an index hints by name.
        if (!hintButton.getSelection() && !scanButton.getSelection()) {
            hintButton.setSelection(true);
        }
        // This is deferred so the list's selection already reflects the press when it is read.
        getDisplay().asyncExec(() -> {
            if (!isDisposed()) {
                notifyChanged();
                applyChanges();
            }
        });
    }

    /** Takes the hint kind from the list and buttons, and has the tab's session state saved. */
    void notifyChanged() {
        // A collection scan stays while no index is selected. Selecting an index replaces it with
        // a hint by name or by keys.
        if (reportType != IndexReportType.COLLECTION_SCAN || selectedIndex() != null) {
            reportType = selectedIndex() == null ? null
                    : scanButton.getSelection() ? IndexReportType.INDEX_SPEC_DOC : IndexReportType.INDEX_NAME;
        }
        if (view != null) {
            view.markStateChanged();
        }
    }

    /** Makes the hint the tab's query runs with. */
    void applyChanges() {
        if (view != null) {
            view.setHint(getHint());
        }
    }

    /** The hint chosen: an index name, a key pattern, {$natural: 1} or null. */
    BsonValue getHint() {
        if (reportType == IndexReportType.COLLECTION_SCAN) {
            return new BsonDocument("$natural", new BsonInt32(1));
        }
        Document index = selectedIndex();
        // Only the name is saved, so before the indexes are read a saved by-name hint still
        // applies; a by-keys hint cannot.
        if (index == null && savedIndex != null && reportType == IndexReportType.INDEX_NAME) {
            return new BsonString(savedIndex);
        }
        if (index == null || reportType == null) {
            return null;
        }
        // By keys gives the index's key document, for example {a: 1, b: -1} for a compound index.
        return reportType == IndexReportType.INDEX_NAME ? new BsonString(index.getString("name"))
                : index.get("key", Document.class).toBsonDocument();
    }

    @Override
    public IndexHintTabProvider captureState() {
        IndexHintTabProvider state = new IndexHintTabProvider();
        state.put("reportType", reportType == null ? null : reportType.name());
        // If the indexes were never read, the saved name is kept rather than lost.
        state.put("index", selectedIndex() != null ? selectedIndex().getString("name") : savedIndex);
        return state;
    }
}
