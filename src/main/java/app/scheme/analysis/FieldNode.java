package app.scheme.analysis;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import app.mongo.model.BaseMetrics;
import app.mongo.model.DocumentNode;
import app.mongo.model.TypedSummary;
import app.utils.document.FieldType;

/**
 * A field of the analysed documents (or an array position, or all elements of an array), with one
 * value node per BSON type its values had. The tree's root is a field node without parent whose
 * object node holds the documents' top-level fields.
 */
public class FieldNode extends CommentedNode {
    private final String sourceName;
    private FieldNodeKind kind;
    /** Share of the documents holding the parent object that hold this field. */
    double probability = 0;
    /** Share of all documents that reach this field, as the product along the path. */
    double cumulativeProbability = 0;
    final Map<FieldType, ValueNode> children = new LinkedHashMap<>();

    public FieldNode(CommentedNode parent, String name) {
        this(parent, name, FieldNodeKind.FIELD);
    }

    public FieldNode(CommentedNode parent, String name, FieldNodeKind kind) {
        super(parent);
        this.sourceName = name;
        this.kind = kind;
    }

    /** The field's name in the documents (the index for array positions). */
    public String getSourceName() {
        return sourceName;
    }

    /** The part of a dotted path this field adds. */
    public String getPathSegment() {
        return sourceName;
    }

    /** The dotted path from the documents' top level, e.g. "address.city". */
    public String getPath() {
        FieldNode parentField = getParentField();
        if (parentField == null || parentField.isRoot()) {
            return sourceName;
        }
        return parentField.getPath() + "." + sourceName;
    }

    /** The dotted path, as a query names the field. */
    public String getFieldPath() {
        return getPath();
    }

    /** Whether the field is the tree's root, named "[database.collection]" after its source. */
    public boolean hasSourcePair() {
        return isRoot() && sourceName.startsWith("[") && sourceName.endsWith("]") && sourceName.contains(".");
    }

    /** The database and collection of the root field's source. */
    public Pair<String, String> getSourcePair() {
        String source = sourceName.substring(1, sourceName.length() - 1);
        int dot = source.indexOf('.');
        return new Pair<>(source.substring(0, dot), source.substring(dot + 1));
    }

    public boolean isRoot() {
        return getParent() == null;
    }

    /** The field that holds the object or array this field is part of, null for the root. */
    public FieldNode getParentField() {
        CommentedNode value = getParent();
        return value == null ? null : (FieldNode) value.getParent();
    }

    /** A field addressed by its name in a document. */
    public boolean isPositional() {
        return kind == FieldNodeKind.FIELD;
    }

    /** One position of an array. */
    public boolean isArrayElement() {
        return kind == FieldNodeKind.ARRAY_ELEMENT;
    }

    /** The summary over all elements of an array. */
    public boolean isSummarized() {
        return kind == FieldNodeKind.ARRAY_ELEMENTS_SUMMARY;
    }

    /** The summary over all elements of an array, whose children are the elements' types. */
    public boolean isTypeSummary() {
        return kind == FieldNodeKind.ARRAY_ELEMENTS_SUMMARY;
    }

    /**
     * The value node for the type (numbers share one), made when first met; counts one more value
     * of the field.
     */
    public ValueNode setType(FieldType type) {
        FieldType key = type.isNumeric() ? FieldType.NUMBER : type;
        ValueNode child = children.computeIfAbsent(key, k -> NodeFactory.create(this, k));
        if (child instanceof NumberNode) {
            ((NumberNode) child).countType(type);
        }
        child.totalCount++;
        totalCount++;
        return child;
    }

    /** Counts one more value of the type. */
    public void addType(FieldType type) {
        setType(type);
    }

    public Collection<ValueNode> getChildren() {
        return children.values();
    }

    /** The node of the field's object values, or null when it held none. */
    public ObjectNode getObjectNode() {
        return (ObjectNode) children.get(FieldType.OBJECT);
    }

    /** Where the tree below this field starts: its object values, else its first value node. */
    public CommentedNode getRootNode() {
        ObjectNode object = getObjectNode();
        if (object != null) {
            return object;
        }
        return children.isEmpty() ? null : children.values().iterator().next();
    }

    /** Documents holding the field. */
    public long getDocumentCount() {
        return getVisitCount();
    }

    public double getProbability() {
        return probability;
    }

    /** Share of the values of the parent field (of any type) that hold this field. */
    public double getParentProbability() {
        FieldNode parentField = getParentField();
        return parentField == null || parentField.visitCount == 0 ? probability
                : Math.min(1.0, (double) visitCount / parentField.visitCount);
    }

    public double getCumulativeProbability() {
        return cumulativeProbability;
    }

    /** Documents analysed: values of the tree root's object node. */
    static long documentCount(CommentedNode node) {
        CommentedNode top = node;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        ObjectNode documents = top instanceof FieldNode ? ((FieldNode) top).getObjectNode() : null;
        return documents == null ? 0 : documents.totalCount;
    }

    /** The field's total is the sum over its types. */
    @Override
    void collectValues() {
        long sum = 0;
        for (ValueNode child : children.values()) {
            sum += child.totalCount;
        }
        totalCount = sum;
    }

    @Override
    public void updateStats() {
        CommentedNode container = getParent();
        long holders = container == null ? 0 : container.visitCount > 0 ? container.visitCount : container.totalCount;
        probability = holders == 0 ? 0 : Math.min(1.0, (double) visitCount / holders);
        FieldNode parentField = getParentField();
        cumulativeProbability = parentField == null ? probability : parentField.cumulativeProbability * probability;
        long documents = documentCount(this);
        ratio = documents == 0 ? 0 : (double) visitCount / documents;
    }

    @Override
    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public DocumentNode toProto() {
        DocumentNode result = new DocumentNode();
        copyTo(result);
        result.name = sourceName;
        result.bias = probability;
        result.weight = cumulativeProbability;
        result.tag = kind.name();
        for (ValueNode child : children.values()) {
            result.children.put(child.getKey().name(), child.toGenericProto());
        }
        return result;
    }

    @Override
    public BaseMetrics toProtoNode() {
        return toProto();
    }

    /** Loads counts, shares and value nodes saved by {@link #toProto()}. */
    public FieldNode copyFrom(DocumentNode document) {
        loadFrom(document);
        probability = document.bias;
        cumulativeProbability = document.weight;
        if (document.tag != null) {
            kind = FieldNodeKind.valueOf(document.tag);
        }
        children.clear();
        for (Object value : document.children.values()) {
            ValueNode child = (ValueNode) createNode(this, (TypedSummary) value);
            children.put(child.getKey(), child);
        }
        return this;
    }

    @Override
    public String toString() {
        return sourceName;
    }
}
