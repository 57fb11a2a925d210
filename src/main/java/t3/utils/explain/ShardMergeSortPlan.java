package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.ShardMergeSortStep;

/**
 * Router stage that merges the sorted results of several shards (SHARD_MERGE_SORT).
 */
public class ShardMergeSortPlan extends ShardedPlanNode {

    public ShardMergeSortPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // A single step. Being the stage's first step, its inputs are the last step of each
        // shard's plan.
        return List.of(new ShardMergeSortStep(this));
    }

}
