package t3.eldanex.gui.schema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bson.Document;

import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.eldanex.gui.operations.Operation;
import t3.eldanex.gui.schema.model.ExtractRoot;
import t3.utils.document.SchemaDocument;

/**
 * One unit of a Reschema: the source collection (read as it is, or merged through a pipeline
 * stage such as a $lookup), how it is scanned, the target collections and the operations that
 * turn each source document into the targets' documents. It round-trips through a map.
 */
public class SchemaUnit {
    private ReschemaSource model;
    private ExportFilterSettings filters = new ExportFilterSettings();
    private Map fieldTypes = new HashMap();
    private SchemaDocument sourceDocument;
    private Map<CollectionInfo, SchemaRoot> targets = new LinkedHashMap<>();
    private final List<CollectionInfo> targetCollections = new ArrayList<>();
    private final List<Operation> operations = new ArrayList<>();

    public SchemaUnit(ReschemaSource model) {
        this.model = model;
    }

    /** The source collection. */
    public ReschemaSource getIndexModel() {
        return model;
    }

    public ReschemaSource getSource() {
        return model;
    }

    public void setSource(ReschemaSource source) {
        this.model = source;
    }

    public void setModel(ReschemaSource model) {
        this.model = model;
    }

    public ExportFilterSettings getFilters() {
        return filters;
    }

    public void setFilters(ExportFilterSettings filters) {
        this.filters = filters;
    }

    /** The source fields' types by path, as the last scan found them. */
    public Map getFieldTypes() {
        return fieldTypes;
    }

    public void setFieldTypes(Map fieldTypes) {
        this.fieldTypes = fieldTypes;
    }

    /** The source's fields as the last scan found them. */
    public SchemaDocument getSourceDocument() {
        return sourceDocument;
    }

    public void setSourceDocument(SchemaDocument sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

    /** The field tree of each target collection, as the Reschema editor sets them up. */
    public Map<CollectionInfo, SchemaRoot> getTargets() {
        return targets;
    }

    public void setTargets(Map targets) {
        this.targets = targets;
    }

    /**
     * The collections the unit writes: the editor's targets; a unit without field trees keeps its
     * own list, whose first collection receives the source documents.
     */
    public List<CollectionInfo> getTargetCollections() {
        if (!targets.isEmpty()) {
            targetCollections.clear();
            targetCollections.addAll(targets.keySet());
        }
        return targetCollections;
    }

    /**
     * The operations, in the order they are applied to each document: those of the targets' field
     * trees, or the unit's own list for a unit without field trees.
     */
    public List<Operation> getOperations() {
        if (!targets.isEmpty()) {
            operations.clear();
            targets.values().forEach(root -> operations.addAll(root.getOperations()));
        }
        return operations;
    }

    /** The unit as stored in a saved Reschema; {@link #fromMap(Map)} reads it back. */
    public Map<String, Object> toMap() {
        Map<String, Object> source = new HashMap<>();
        source.put("connectionId", model.getConnectionId() == null ? null : model.getConnectionId().toString());
        source.put("databaseName", model.getDatabaseName());
        source.put("collectionName", model.getCollectionName());
        if (model instanceof ReschemaModel) {
            source.put("stage", ((ReschemaModel) model).getDocument().toJson());
        }
        Map<String, Object> map = new HashMap<>();
        map.put("source", source);
        map.put("scanMode", filters.getScanMode().name());
        map.put("sampleSize", filters.getSampleSize());
        List<Map> collections = new ArrayList<>();
        getTargetCollections().forEach(c -> collections.add(c.toMap()));
        List<Map> trees = new ArrayList<>();
        targets.forEach((c, root) -> {
            Map<String, Object> tree = new HashMap<>(root.toMap());
            tree.put("collection", c.toMap());
            tree.put("unwound", root instanceof ExtractRoot ? ((ExtractRoot) root).getSourcePath() : null);
            trees.add(tree);
        });
        map.put("targets", trees);
        map.put("targetCollections", collections);
        List<Map> ops = new ArrayList<>();
        getOperations().forEach(o -> ops.add(o.toMap()));
        map.put("operations", ops);
        return map;
    }

    public static SchemaUnit fromMap(Map<String, Object> map) {
        Map source = (Map) map.get("source");
        Object id = source.get("connectionId");
        UUID connectionId = id == null ? null : UUID.fromString(id.toString());
        String database = (String) source.get("databaseName");
        String collection = (String) source.get("collectionName");
        ReschemaSource model = source.get("stage") != null
            ? new ReschemaModel(connectionId, database, collection, Document.parse((String) source.get("stage")))
            : new SourceRef(connectionId, database, collection);
        SchemaUnit unit = new SchemaUnit(model);
        if (map.get("scanMode") != null) {
            unit.filters = new ExportFilterSettings(ScanMode.valueOf((String) map.get("scanMode")),
                ((Number) map.get("sampleSize")).intValue());
        }
        for (Object c : (List) map.getOrDefault("targetCollections", List.of())) {
            unit.targetCollections.add(CollectionInfo.fromMap((Map) c));
        }
        for (Object t : (List) map.getOrDefault("targets", List.of())) {
            Map tree = (Map) t;
            CollectionInfo c = CollectionInfo.fromMap((Map) tree.get("collection"));
            SchemaRoot root = SchemaRoot.deserializeRoot(c, tree);
            if (tree.get("unwound") != null) {
                ExtractRoot extract = new ExtractRoot(c);
                extract.setSourcePath((String) tree.get("unwound"));
                for (SchemaNode n : new ArrayList<>(root.getChildren())) {
                    root.removeChild(n);
                    extract.addChild(n);
                }
                root = extract;
            }
            unit.targets.put(c, root);
        }
        for (Object o : (List) map.getOrDefault("operations", List.of())) {
            Operation operation = Operation.parse((Map) o);
            if (operation != null) {
                unit.operations.add(operation);
            }
        }
        return unit;
    }
}
