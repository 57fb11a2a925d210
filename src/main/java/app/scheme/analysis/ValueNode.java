package app.scheme.analysis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bson.types.Binary;

import app.mongo.model.BaseMetrics;
import app.mongo.model.StatisticData;
import app.mongo.model.TypedSummary;
import app.utils.document.FieldType;
import stats.histogram.BinarySubtypeHistogram;
import stats.histogram.BooleanCounter;
import stats.histogram.DateDistribution;
import stats.histogram.Statistic;
import stats.histogram.StatisticVisitor;
import stats.histogram.StringProfile;
import stats.histogram.ValueHistogram;
import t3.schema.analysis.TypedNode;
import t3.schema.model.TypeNode;
import t3.schema.model.stats.TopValues;

/**
 * The values of one BSON type that a field held: how often (totalCount), in how many documents
 * (visitCount), and statistics over the values themselves.
 */
public class ValueNode extends CommentedNode implements TypedNode, TypeNode {
    /** Statistic ids; a saved statistic is merged back into the one with the same id. */
    static final int TOP_VALUES = 1;
    /**
     * Keep these ids unique and unchanged, since saved statistics find their match by them.
     */
    static final int VALUES = 2;
    static final int STRINGS = 3;
    static final int BOOLEANS = 4;
    static final int DATES = 5;
    static final int BINARY_SUBTYPES = 6;

    private final FieldType type;
    /** Share of the field's values that have this type. */
    double probability = 0;
    protected final List<Statistic<?>> summaries = new ArrayList<>();

    public ValueNode(FieldNode parent, FieldType type) {
        super(parent);
        this.type = type;
        // Every type but OBJECT and NULL gets top values. Only values that HashKey.of accepts are
        // counted, labelled by their display string.
        if (type != FieldType.OBJECT && type != FieldType.NULL) {
            summaries.add(new TopValues(TOP_VALUES, v -> HashKey.of(v).get().getDisplayString(), v -> HashKey.of(v).isPresent()));
        }
        // At most one type-specific statistic follows; unlisted types keep only top values.
        if (type.isNumeric()) {
            // Non-numbers reach the histogram as null.
            summaries.add(new ValueHistogram(VALUES, v -> v instanceof Number ? (Number) v : null));
        } else if (type == FieldType.STRING) {
            // String.valueOf turns a null into the text "null".
            summaries.add(new StringProfile(STRINGS, v -> String.valueOf(v)));
        } else if (type == FieldType.BOOLEAN) {
            summaries.add(new BooleanCounter(BOOLEANS, v -> v));
        } else if (type == FieldType.DATE) {
            summaries.add(new DateDistribution(DATES, v -> (Date) v));
        } else if (type == FieldType.BINARY) {
            summaries.add(new BinarySubtypeHistogram(BINARY_SUBTYPES, ValueNode::binarySubtype));
        }
    }

    private static Object binarySubtype(Object value) {
        if (value instanceof Binary) {
            return ((Binary) value).getType();
        }
        // BSON binary subtypes: a Binary keeps its own, a UUID counts as 4 (UUID) and anything
        // else as 0 (generic).
        return value instanceof UUID ? (byte) 4 : (byte) 0;
    }

    /** The type the node is kept under in its field. */
    public FieldType getKey() {
        return type;
    }

    public FieldType getType() {
        return type;
    }

    public FieldType getFieldType() {
        return type;
    }

    /** The field whose values these are. */
    public FieldNode getField() {
        // Precondition: the parent of a value node is a FieldNode.
        return (FieldNode) getParent();
    }

    /** Share of the field's values that have this type, from 0 to 1. */
    public double getProbability() {
        return probability;
    }

    @Override
    public String getTypeName() {
        return toString();
    }

    @Override
    public double getTypeRatio() {
        return getProbability();
    }

    /** Documents holding a value of this type in the field. */
    @Override
    public long getDocumentCount() {
        return getVisitCount();
    }

    /** Whether the field is a position of an array or the summary of its elements. */
    @Override
    public boolean isInArray() {
        FieldNode field = getField();
        // With no field, the node is not in an array.
        return field != null && field.getParent() instanceof ArrayNode;
    }

    @Override
    public boolean isArrayElement() {
        return isInArray();
    }

    @Override
    public String getRepresentation() {
        return toString();
    }

    @Override
    public void accept(StatisticVisitor visitor) {
        for (Statistic<?> statistic : summaries) {
            statistic.accept(visitor);
        }
    }

    /** The statistics over the values. */
    public Stream<Statistic<?>> streamChildren() {
        return summaries.stream();
    }

    /** Adds one value to every statistic. */
    protected void addValue(Object o) {
        // Every statistic sees every value, and each picks what it can use through its mapping.
        for (Statistic<?> statistic : summaries) {
            statistic.addValue(o);
        }
    }

    /** Values are added to the statistics as they come, so there is nothing left to gather. */
    @Override
    void collectValues() {
    }

    /** Type share within the field, and share of all documents that hold such a value. */
    @Override
    public void updateStats() {
        FieldNode field = getField();
        // Share of the field's values: 30 of 120 gives 0.25. It is 0 with no field or no values,
        // and needs final counts first.
        probability = field == null || field.totalCount == 0 ? 0 : (double) totalCount / field.totalCount;
        long documents = FieldNode.documentCount(this);
        // Share of documents: 40 of 200 gives 0.2, and 0 when there are no documents.
        ratio = documents == 0 ? 0 : (double) visitCount / documents;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    protected void copyTo(TypedSummary result) {
        super.copyTo(result);
        // Uses getType, not the constructor's type, so a NumberNode saves its resolved number
        // type.
        result.type = getType().toString();
        result.typeProbability = probability;
        for (Statistic<?> statistic : summaries) {
            result.summaries.add(statistic.toData());
        }
    }

    public TypedSummary toGenericProto() {
        TypedSummary result = new TypedSummary();
        copyTo(result);
        return result;
    }

    @Override
    public BaseMetrics toProtoNode() {
        return toGenericProto();
    }

    @Override
    public void loadFrom(BaseMetrics v) {
        super.loadFrom(v);
        if (v instanceof TypedSummary) {
            TypedSummary summary = (TypedSummary) v;
            probability = summary.typeProbability;
            // Each statistic takes the first saved data that merges into it, and no more. Saved
            // data matching nothing is dropped, as is anything that is not StatisticData.
            for (Statistic<?> statistic : summaries) {
                for (Object data : summary.summaries) {
                    if (data instanceof StatisticData && statistic.merge((StatisticData) data)) {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Also serves as the type name and the representation.
        return type.toString();
    }
}
