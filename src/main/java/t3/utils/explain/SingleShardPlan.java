/*
 * Sharded plan node shown as a single SingleShardStep; that step casts its box back to
 * SingleShardPlan, so it must be built over this node.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.ShardedPlanNode;
import t3.utils.explain.steps.SingleShardStep;

public class SingleShardPlan extends ShardedPlanNode {

    public SingleShardPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * Each call returns a new immutable one-element list.
     */
    @Override
    public List getSteps() {
        return List.of(new SingleShardStep(this));
    }

}
