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
    public List<Dataset> resolve(Join join) {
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
        List<Dataset> scope = resolve(join);
        int own = 1 + join.getConditions().size();
        return scope.stream().skip(Math.min(own, scope.size())).filter(d -> join.getAlias().equals(d.getName()))
                .findFirst().orElse(null);
    }

    /**
     * @return The joins from the node down to the wanted join, or null when it isn't below the node
     */
    private static List<Join> findPath(Node2 node, Join wanted, List<Join> path) {
        if (node instanceof JoinNode) {
            List<Join> here = new ArrayList<>(path);
            here.add(((JoinNode) node).getJoin());
            if (((JoinNode) node).getJoin() == wanted) {
                return here;
            }
            return findPath(((JoinNode) node).getChild(), wanted, here);
        }
        if (node instanceof GroupNode) {
            for (Node2 field : ((GroupNode) node).getEntries().stream().map(e -> e.getValue()).toArray(Node2[]::new)) {
                List<Join> found = findPath(field, wanted, path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
