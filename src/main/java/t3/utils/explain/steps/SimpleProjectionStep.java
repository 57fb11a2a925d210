/*
 * Projection step built by ProjectionPlan, sharing its title and help resource with the other
 * projection steps.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class SimpleProjectionStep extends StageModel {

    public SimpleProjectionStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Projection";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/ProjectionStageStep.md";
    }

}
