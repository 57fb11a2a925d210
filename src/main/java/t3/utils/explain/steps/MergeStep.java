/*
 * Step for a merge stage backed by a MergePlan; its help resource is the one used for split-merge
 * stages.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.MergePlan;

public class MergeStep extends StageModel {

    public MergeStep(MergePlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only a MergePlan.
     */
    public MergePlan mergePlan() {
        return (MergePlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Merge";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SplitMergeStageStep.md";
    }

    @Override
    public Box getBox() {
        return mergePlan();
    }

}
