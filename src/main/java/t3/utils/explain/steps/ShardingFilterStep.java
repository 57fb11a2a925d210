/*
 * Step for a sharding filter stage backed by a ShardingFilterPlan, with a fixed title and help
 * resource; count and target are inherited.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.ShardingFilterPlan;

public class ShardingFilterStep extends StageModel {

    public ShardingFilterStep(ShardingFilterPlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only a ShardingFilterPlan.
     */
    public ShardingFilterPlan shardingFilterPlan() {
        return (ShardingFilterPlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Sharding filter";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardingFilterStageStep.md";
    }

    @Override
    public Box getBox() {
        return shardingFilterPlan();
    }

}
