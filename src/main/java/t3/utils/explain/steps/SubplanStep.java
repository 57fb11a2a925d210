/*
 * Step for a subplan stage that sets only its title and help resource, inheriting the rest from
 * StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class SubplanStep extends StageModel {

    public SubplanStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Subplan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SubplanStageStep.md";
    }

}
