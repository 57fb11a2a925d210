package app.scheme.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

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
        typeCounts.merge(type, 1L, Long::sum);
    }

    /** The number types met, each weighted by how many values had it. */
    public TypeEntry[] getTypeEntries() {
        return typeCounts.entrySet().stream()
                .map(e -> new TypeEntry(e.getKey(), e.getValue()))
                .toArray(TypeEntry[]::new);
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
