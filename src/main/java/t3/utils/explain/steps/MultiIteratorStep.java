/*
 * Step for a multi iterator stage that sets only its title and help resource, inheriting count and
 * target from StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class MultiIteratorStep extends StageModel {

    public MultiIteratorStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Multi iterator";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/MultiIteratorStageStep.md";
    }

}
