/*
 * Step for a single shard stage backed by the SingleShardPlan that creates it, with a fixed title
 * and help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.SingleShardPlan;

public class SingleShardStep extends StageModel {

    public SingleShardStep(SingleShardPlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only a SingleShardPlan.
     */
    public SingleShardPlan singleShardPlan() {
        return (SingleShardPlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Single shard";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SingleShardStageStep.md";
    }

    @Override
    public Box getBox() {
        return singleShardPlan();
    }

}
