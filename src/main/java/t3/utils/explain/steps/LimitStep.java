/*
 * Step for a limit stage; it sets only a fixed title and help resource and inherits the rest from
 * StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class LimitStep extends StageModel {

    public LimitStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Limit";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/LimitStageStep.md";
    }

}
