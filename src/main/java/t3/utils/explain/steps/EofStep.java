/*
 * Step for an end-of-file stage; only the title and help resource are set, and the rest comes from
 * StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class EofStep extends StageModel {

    public EofStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "EOF";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/EOFStageStep.md";
    }

}
