package t3.utils.export.node;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;

import app.utils.connman.Connection2;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.utils.export.core.ScanExecutor;
import t3.utils.export.core.ScannableExportNode;
import t3.utils.pylo.export.QueryResultSet;

/**
 * A source bound to an open view (a query, its cursor, selected documents): it exports what the
 * view holds or runs, and is saved only as an {@link UnsaveableExportSource}.
 */
public abstract class ViewBoundSource implements ExportNode, ScannableExportNode {

    private final ExportSourceType type;
    private final String label;
    private final UUID connectionId;
    private final String databaseName;
    private final String collectionName;

    protected ViewBoundSource(ExportSourceType type, String label, UUID connectionId, String databaseName,
            String collectionName) {
        this.type = type;
        // A null or empty label gets a default, e.g. "Results of orders" for collection "orders",
        // or "Results" with no collection.
        this.label = label == null || label.isEmpty() ? (collectionName == null ? "Results" : "Results of " + collectionName) : label;
        this.connectionId = connectionId;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
    }

    /**
     * The documents to export, read with the request's settings.
     */
    protected abstract QueryResultSet createResultSet(ExportRequestFactory request);

    @Override
    public List fetchPairs(ExportRequestFactory request) {
        // One pair per call: the node name and a result set made anew with this request's
        // settings.
        return Collections.singletonList(new Pair<>(getNodeName(), createResultSet(request)));
    }

    /** Scans the documents the view's export reads, as many and those that the settings choose. */
    @Override
    public ScanExecutor.ScanTask createScanTask(Connection2 connection, ExportFilterSettings filterSettings) {
        // The scan builds its own request rather than an export's. The result set is passed as a
        // supplier, so none is made here.
        return ScanExecutor.ScanTask.of(getNodeName(), () -> createResultSet(ExportRequestFactory.create(null, 0, 0, false, null, null)), filterSettings);
    }

    @Override
    public boolean isExpandable() {
        return false;
    }

    @Override
    public String getPath() {
        return label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public StyledString getStyledLabel() {
        return new StyledString(label);
    }

    @Override
    public UUID getConnectionId() {
        return connectionId;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    /** The collection's name; of documents from no collection (a results list), the label. */
    @Override
    public String getCollectionName() {
        // Falls back only on null. An empty collection name is returned as "", whereas getNodeName
        // falls back to the label.
        return collectionName == null ? label : collectionName;
    }

    /** The collection's name when known, else the label. */
    @Override
    public String getNodeName() {
        return collectionName == null || collectionName.isEmpty() ? label : collectionName;
    }

    @Override
    public Path resolvePath(String path) {
        return Paths.get(path);
    }

    @Override
    public Map toMap() {
        Map map = new HashMap();
        map.put("type", type.name());
        map.put("label", label);
        // Unlike UnsaveableExportSource, the key is always present, with a null value when there
        // is no connection.
        map.put("connectionId", connectionId == null ? null : connectionId.toString());
        map.put("databaseName", databaseName);
        map.put("collectionName", collectionName);
        return map;
    }

    @Override
    public boolean supportsDrop() {
        return false;
    }

    @Override
    public boolean canExport() {
        return true;
    }

    @Override
    public ExportSourceType getNodeType() {
        return type;
    }
}
