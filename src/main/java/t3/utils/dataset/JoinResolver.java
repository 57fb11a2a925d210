package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the datasets that a join of a model can see: its own dataset and those attached to it by
 * conditions, then those of the joins above it, nearest first.
 */
public class JoinResolver {

    private final Model model;

    public JoinResolver(Model model) {
        this.model = model;
    }

    /**
     * @return The datasets in scope of the join, nearest first; empty when the join is not in the
     *         model
     */
    public List<Dataset> datasetsOf(Join join) {
        List<Join> path = findPath(model.getRoot(), join, new ArrayList<>());
        if (path == null) {
            return Collections.emptyList();
        }
        List<Dataset> datasets = new ArrayList<>();
        for (int i = path.size() - 1; i >= 0; i--) {
            Join step = path.get(i);
            datasets.add(step.getDataset());
            for (JoinCondition condition : step.getConditions()) {
                datasets.add(condition.getReferencedDataset());
            }
        }
        return datasets;
    }

    /**
     * @return The dataset that the join's alias names among the datasets above it, or null for a
     *         root join or an alias that names none of them
     */
    public Dataset resolveParent(Join join) {
        if (join.getAlias() == null) {
            return null;
        }
        List<Dataset> scope = datasetsOf(join);
        int own = 1 + join.getConditions().size();
        return scope.stream().skip(Math.min(own, scope.size())).filter(d -> join.getAlias().equals(d.getName()))
                .findFirst().orElse(null);
    }

    /**
     * @return The join above the given one (the one whose rows its keys refer to), or the join
     *         itself for the root join or a join that is not in the model
     */
    public Join resolve(Join join) {
        List<Join> path = findPath(model.getRoot(), join, new ArrayList<>());
        return path == null || path.size() < 2 ? join : path.get(path.size() - 2);
    }

    /**
     * @return The join of the nearest join node at or above the node (the root join for the root
     *         fields), or null when the node is not in the model
     */
    public Join joinFor(ModelNode node) {
        return findJoin(model.getRoot(), node, null);
    }

    private static Join findJoin(ModelNode current, ModelNode wanted, Join nearest) {
        if (current == null) {
            return null;
        }
        Join here = current instanceof JoinNode ? ((JoinNode) current).getJoin() : nearest;
        if (current == wanted) {
            return here;
        }
        if (current instanceof JoinNode) {
            return findJoin(((JoinNode) current).getChild(), wanted, here);
        }
        if (current instanceof GroupNode) {
            for (org.apache.commons.math3.util.Pair<String, ModelNode> entry : ((GroupNode) current).getEntries()) {
                Join found = findJoin(entry.getValue(), wanted, here);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * @return The joins from the node down to the wanted join, or null when it isn't below the node
     */
    private static List<Join> findPath(ModelNode node, Join wanted, List<Join> path) {
        if (node instanceof JoinNode) {
            List<Join> here = new ArrayList<>(path);
            here.add(((JoinNode) node).getJoin());
            if (((JoinNode) node).getJoin() == wanted) {
                return here;
            }
            return findPath(((JoinNode) node).getChild(), wanted, here);
        }
        if (node instanceof GroupNode) {
            for (ModelNode field : ((GroupNode) node).getEntries().stream().map(e -> e.getValue()).toArray(ModelNode[]::new)) {
                List<Join> found = findPath(field, wanted, path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
