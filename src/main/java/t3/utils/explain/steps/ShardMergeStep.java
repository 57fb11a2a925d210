/*
 * Step for a shard merge stage backed by a ShardMergePlan; only the title, help resource and box
 * type are set here.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.ShardMergePlan;

public class ShardMergeStep extends StageModel {

    public ShardMergeStep(ShardMergePlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only a ShardMergePlan.
     */
    public ShardMergePlan shardMergePlan() {
        return (ShardMergePlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Shard merge";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ShardMergeStageStep.md";
    }

    @Override
    public Box getBox() {
        return shardMergePlan();
    }

}
