/*
 * Step for a shard merge sort stage backed by a ShardMergeSortPlan, with a fixed title and help
 * resource; count and target come from StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.ShardMergeSortPlan;

public class ShardMergeSortStep extends StageModel {

    public ShardMergeSortStep(ShardMergeSortPlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only a ShardMergeSortPlan.
     */
    public ShardMergeSortPlan shardMergeSortPlan() {
        return (ShardMergeSortPlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Shard merge sort";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardMergeSortStageStep.md";
    }

    @Override
    public Box getBox() {
        return shardMergeSortPlan();
    }

}
