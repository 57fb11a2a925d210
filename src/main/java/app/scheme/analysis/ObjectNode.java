package app.scheme.analysis;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import app.mongo.model.BaseMetrics;
import app.mongo.model.FieldMap;
import app.utils.document.FieldType;

/**
 * The embedded documents a field held, with one field node per field name met in any of them.
 */
public class ObjectNode extends ValueNode {
    private final Map<String, FieldNode> fields = new LinkedHashMap<>();

    public ObjectNode(FieldNode parent) {
        super(parent, FieldType.OBJECT);
    }

    /**
     * The value node for a field of the given type, made (with its field) when first met; counts
     * one more value of that type.
     */
    public ValueNode getOrCreateChild(String name, FieldType type) {
        // Fields keep the order they were first met in. A later value of another type under the
        // same name goes to the same FieldNode.
        FieldNode field = fields.computeIfAbsent(name, n -> new FieldNode(this, n));
        return field.setType(type);
    }

    public Collection<FieldNode> getFields() {
        // A live view of the map, in insertion order.
        return fields.values();
    }

    @Override
    public boolean hasChildren() {
        return !fields.isEmpty();
    }

    /** The saved form of an object: its fields by name, in their order ("OIN"). */
    public FieldMap toProto() {
        FieldMap result = new FieldMap();
        // Base data first, then a fresh map keyed by each field's source name, in tree order.
        copyTo(result);
        result.fields = new LinkedHashMap<>();
        for (FieldNode field : fields.values()) {
            result.fields.put(field.getSourceName(), field.toProto());
        }
        return result;
    }

    @Override
    public BaseMetrics toProtoNode() {
        return toProto();
    }

    @Override
    public app.mongo.model.TypedSummary toGenericProto() {
        return toProto();
    }

    @Override
    public void loadFrom(BaseMetrics v) {
        super.loadFrom(v);
        // Loading replaces the fields rather than merging. Each saved entry must rebuild a
        // FieldNode, and a repeated source name keeps the last one.
        fields.clear();
        if (v instanceof FieldMap) {
            for (Object input : ((FieldMap) v).fields.values()) {
                FieldNode field = (FieldNode) createNode(this, (BaseMetrics) input);
                fields.put(field.getSourceName(), field);
            }
        }
    }

    @Override
    public String toString() {
        return "Object";
    }
}
