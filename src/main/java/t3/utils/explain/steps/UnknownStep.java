/*
 * Step titled with its box's own name, so any unknown stage keeps its name on display, with a
 * shared help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class UnknownStep extends StageModel {

    public UnknownStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return getBox().getName();
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/UnknownStageStep.md";
    }

}
