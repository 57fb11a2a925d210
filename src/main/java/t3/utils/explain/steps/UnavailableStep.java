/*
 * Step titled with its box's own name, so each unavailable stage shows under its own name, with
 * one shared help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class UnavailableStep extends StageModel {

    public UnavailableStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return getBox().getName();
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/UnavailableStep.md";
    }

}
