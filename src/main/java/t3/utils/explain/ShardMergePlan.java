package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.ShardMergeStep;

/**
 * Router stage that merges the results of several shards (SHARD_MERGE).
 */
public class ShardMergePlan extends ShardedPlanNode {

    public ShardMergePlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * A single merge step; the shards' plans feed it as the input stages of this stage.
     */
    @Override
    public List<StageModel> getSteps() {
        return List.of(new ShardMergeStep(this));
    }

}
