package t3.schema.report;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.scheme.analysis.Analysis;
import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.CommentedNode;
import t3.schema.model.ContainerNode;
import app.scheme.analysis.FieldNode;
import app.scheme.analysis.ObjectNode;
import app.scheme.analysis.ValueNode;

/**
 * Base class for report writers. On construction collects the nodes of the analysis into a list
 * following the hierarchy.
 */
public abstract class AbstractReportWriter
{
    /**
     * Initial width of the charts.
     */
    protected static final int CHART_WIDTH = 800;

    /**
     * Initial height of the charts.
     */
    protected static final int CHART_HEIGHT = 500;

    /**
     * The analysis to write.
     */
    protected final Analysis analysis;

    /**
     * The list of nodes in the analysis.
     */
    protected List<PathedNode> nodes = new ArrayList<>();

    /**
     * Collects the nodes of the analysis and their paths into a list following the hierarchy.
     * @param analysis The analysis to write.
     */
    protected AbstractReportWriter(Analysis analysis) {
        // The root entry is always first with an empty path, so nodes.get(0) is the document-root
        // chart.
        this.analysis = analysis;
        // add the root-node
        nodes.add(new PathedNode(this.analysis.root.getObjectNode(), new ArrayList<>()));
        // collect all other nodes
        final AtomicInteger instance = new AtomicInteger();
        // Every top-level field gets a 1-based first index, e.g. 1, 2, 3.
        if (!isEmptyReport()) {
            this.analysis.root.getObjectNode().getFields().forEach(node -> collectNodes(node, Lists.newArrayList(instance.incrementAndGet()), nodes));
        }
    }

    /**
     * Checks whether the report is empty.
     * @return True if the analysis has no document node and only the root entry was collected.
     */
    protected boolean isEmptyReport() {
        // Evaluated during construction, when only the root entry exists, so it depends on the
        // document node alone.
        return analysis.root.getObjectNode() == null && nodes.size() <= 1;
    }

    /**
     * Adds the given node and its path to the list of nodes passed as 'nodes' and recurses into its children.
     * The charts are empty at that point; they are added later.
     * @param node The node to collect from.
     * @param path The path of the node. Filled with 1-based indexes up to the node. Last element is the rightmost.
     * @param nodes The list to add nodes to.
     */
    private static void collectNodes(CommentedNode node, List path, List nodes)
    {
        // Each call has its own counter, so children are numbered 1, 2, 3 under their parent.
        final AtomicInteger instance = new AtomicInteger();
        // A copy, so the caller's path is not changed when the last element is overwritten below.
        final List newIndex = Lists.newArrayList(path);
        // will be updated per instance to have a dedicated 1-based counter
        newIndex.add(0);
        if (node instanceof FieldNode) {
            final FieldNode fieldNode = (FieldNode) node;
            // The path is shared with siblings and later overwritten by the caller, so the stored
            // entry may not keep this value.
            nodes.add(new PathedNode(fieldNode, path));
            // this allows to keep the index in the form 1.1.1.2.3.1 -- every field gets an instance for each parent
            fieldNode.getChildren().forEach(child -> {
                newIndex.set(newIndex.size() - 1, instance.incrementAndGet());
                collectNodes(child, newIndex, nodes);
            });
        } else {
            // Anything that is not a FieldNode must be a ValueNode, otherwise this cast throws.
            final ValueNode valueNode = (ValueNode) node;
            nodes.add(new PathedNode(valueNode, path));
            // These checks are not exclusive; a node matching several types has its children
            // numbered in one continuous run.
            if (valueNode instanceof ObjectNode) {
                ((ObjectNode) valueNode).getFields().forEach(child -> {
                    newIndex.set(newIndex.size() - 1, instance.incrementAndGet());
                    collectNodes(child, newIndex, nodes);
                });
            }
            if (valueNode instanceof ArrayNode) {
                ((ArrayNode) valueNode).getElements().forEach(child -> {
                    newIndex.set(newIndex.size() - 1, instance.incrementAndGet());
                    collectNodes(child, newIndex, nodes);
                });
            }
            if (valueNode instanceof ContainerNode) {
                ((ContainerNode) valueNode).getChildren().forEach(child -> {
                    newIndex.set(newIndex.size() - 1, instance.incrementAndGet());
                    collectNodes(child, newIndex, nodes);
                });
            }
        }
    }
}
