package app.scheme.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

import app.mongo.model.BaseMetrics;
import app.mongo.model.TypedSummary;
import app.utils.document.FieldType;

/**
 * The numeric values of a field, whatever their BSON number type (double, int, long, decimal).
 */
public class NumberNode extends ValueNode {

    /** How many values of each BSON number type the field held. */
    private final Map<FieldType, Long> typeCounts = new LinkedHashMap<>();

    public NumberNode(FieldNode parent) {
        super(parent, FieldType.NUMBER);
    }

    /** Counts one more value of the given number type. */
    void countType(FieldType type) {
        // A new type starts at 1. Insertion order keeps getTypeEntries in the order types were
        // first met.
        typeCounts.merge(type, 1L, Long::sum);
    }

    /** The number types met, each weighted by how many values had it. */
    public TypeEntry[] getTypeEntries() {
        return typeCounts.entrySet().stream()
                .map(e -> new TypeEntry(e.getKey(), e.getValue()))
                .toArray(TypeEntry[]::new);
    }

    /**
     * The number type the values had when they all had one (Int32, Int64, ...); Double (the
     * BSON type the node is kept under) when they had several or none was counted.
     */
    @Override
    public FieldType getType() {
        // A single counted type wins: five Int32 values give Int32. Three Int32 and two Int64 fall
        // back to the node's own type, NUMBER.
        return typeCounts.size() == 1 ? typeCounts.keySet().iterator().next() : super.getType();
    }

    @Override
    public FieldType getFieldType() {
        // Kept equal to getType so the field type and the shown type agree.
        return getType();
    }

    /** A saved node keeps its type: the one number type of its values, or Double. */
    @Override
    public void loadFrom(BaseMetrics v) {
        super.loadFrom(v);
        if (v instanceof TypedSummary) {
            // Runs after super.loadFrom so totalCount is the loaded one. The saved form has a
            // single type, so all loaded values count under it, replacing any earlier count for
            // that type.
            typeCounts.put(FieldType.fromString(((TypedSummary) v).type), totalCount);
        }
    }

    @Override
    public String toString() {
        return "Number";
    }

    /** One number type of the node and its weight. */
    public static final class TypeEntry {
        private final FieldType type;
        private final double weight;

        TypeEntry(FieldType type, double weight) {
            this.type = type;
            this.weight = weight;
        }

        public FieldType getType() {
            return type;
        }

        public double getWeight() {
            return weight;
        }
    }
}
