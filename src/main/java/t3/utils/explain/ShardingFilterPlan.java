package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.ShardingFilterStep;

/**
 * Stage that drops documents a shard holds but does not own (SHARDING_FILTER).
 */
public class ShardingFilterPlan extends PlanNode {

    public ShardingFilterPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // A single step with no filter step, unlike the fetch and collection scan stages.
        return List.of(new ShardingFilterStep(this));
    }

}
