/*
 * Step for a skip stage built by SkipPlan; it sets only a fixed title and help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class SkipStep extends StageModel {

    public SkipStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Skip";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SkipStageStep.md";
    }

}
