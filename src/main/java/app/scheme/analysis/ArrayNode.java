/*
 * Value node for arrays in the analysis tree. Each recorded array adds its length to a histogram
 * and passes its items on to the inherited value handling. Below it sit one "[*]" summary
 * FieldNode and per-index FieldNodes that elementAt creates on demand. copyTo and loadFrom move
 * the histogram, the summary and the elements to and from a ResultNode, and
 * Analysis.refreshNodeValues visits the summary and each element.
 */
package app.scheme.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.mongo.model.BaseMetrics;
import app.mongo.model.ResultNode;
import app.mongo.model.TypedSummary;
import t3.scheme.analysis.stats.Histogram;
import stats.histogram.Statistic;
import app.utils.document.FieldType;

public class ArrayNode extends ValueNode {

    /**
     * Bin limit passed to the length histogram.
     */
    private static final int MAX_HISTOGRAM_BINS = 127;

    /**
     * One summary shared by all positions. Its totalCount is the element count that
     * getElementCount and getAverageCount read.
     */
    private FieldNode elementsSummary;
    private List<FieldNode> elements = new ArrayList<>();

    private final List<Statistic<List>> histograms = new ArrayList<>();

    public ArrayNode(FieldNode parent) {
        super(parent, FieldType.ARRAY);
        elementsSummary = new FieldNode(this, "[*]", FieldNodeKind.ARRAY_ELEMENTS_SUMMARY);
        // The recorded length is the list size, and a null array is recorded as length 0.
        histograms.add(
                new Histogram<List>(MAX_HISTOGRAM_BINS, x -> x != null ? x.size() : 0)
                        .setTitle("Array-Length Histogram")
                        .setLabel("Array-Length")
                        .setDescriptionFormat("On average, there are %s arrays with a length inside the interval [%s, %s).")
        );
    }

    @Override
    public Stream<Statistic<?>> streamChildren() {
        return Stream.concat(histograms.stream(), summaries.stream());
    }

    public FieldNode getSummary() {
        return elementsSummary;
    }

    public Collection<FieldNode> getElements() {
        return elements;
    }

    @Override
    protected void addValue(Object o) {
        List list = (List) o;
        // Every call records a length, including for null, but only a non-null list passes its
        // items on to the inherited addValue.
        histograms.forEach(h -> h.record(list));
        if (list != null) {
            list.forEach(item -> super.addValue(item));
        }
    }

    /**
     * Sets the summary's type, then grows the element list until index exists, naming each new
     * node after its position. For example, with two elements, index 4 adds "2", "3" and "4". A
     * negative index makes get throw.
     */
    public ValueNode elementAt(FieldType type, int index) {
        this.elementsSummary.setType(type);
        // create the missing element nodes up to the requested index
        for (int i = elements.size(); i <= index; i++) {
            elements.add(new FieldNode(this, String.valueOf(i), FieldNodeKind.ARRAY_ELEMENT));
        }
        return elements.get(index).setType(type);
    }

    public void setElementType(FieldType type) {
        this.elementsSummary.setType(type);
    }

    public final long getElementCount() {
        return this.elementsSummary.totalCount;
    }

    /**
     * Average number of elements per array: 30 summary counts over 10 arrays gives 3.0. When
     * totalCount is 0, double division gives NaN or Infinity.
     */
    public final double getAverageCount() {
        return (double)this.elementsSummary.totalCount / this.totalCount;
    }

    @Override
    public String toString() {
        return "Array";
    }

    @Override
    public boolean hasChildren() {
        // Only per-index elements count here; the summary on its own does not.
        return !this.elements.isEmpty();
    }

    public ResultNode toProto() {
        ResultNode result = new ResultNode();
        this.copyTo(result);
        return result;
    }

    protected final void copyTo(ResultNode result) {
        super.copyTo(result);

        // element summary
        result.rootNode = this.elementsSummary.toProto();

        // statistics
        result.outputs.addAll(histograms.stream()
                .map(s -> s.toData())
                .collect(Collectors.toList()));

        // child fields
        result.inputs.addAll(elements
                .stream()
                .map(element -> element.toProto())
                .collect(Collectors.toList()));

    }

    /**
     * Replaces the summary and the element list with new nodes whose parent is this array. Stored
     * statistics are merged into the existing histogram, and anyMatch stops at the first stored
     * output whose merge returns true.
     */
    @Override
    public void loadFrom(BaseMetrics v) {
        ResultNode result = (ResultNode) v;
        super.loadFrom(result);

        // array summary node
        this.elementsSummary = (FieldNode) createNode(this, result.rootNode);

        // statistics
        histograms.forEach(s -> result.outputs
                .stream()
                .anyMatch(s0 -> s.merge(s0)));

        // fields
        elements = result.inputs.stream()
                .map(element -> (FieldNode) createNode(this, element))
                .collect(Collectors.toList());
    }

    /**
     * Both generic accessors return the same ResultNode that toProto builds.
     */
    @Override
    public TypedSummary toGenericProto() {
        return this.toProto();
    }

    @Override
    public BaseMetrics toProtoNode() {
        return this.toProto();
    }

}
