package t3.utils.explain;

import org.bson.Document;

/**
 * A plan stage of a sharded cluster's router, whose inputs are the plans of its shards.
 */
public abstract class ShardedPlanNode extends PlanNode {

    /**
     * Adds no state to PlanNode. Subclasses differ only in the steps they return.
     */
    protected ShardedPlanNode(PlanContext context, Document document) {
        super(context, document);
    }
}
