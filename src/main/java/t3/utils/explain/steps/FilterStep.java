/*
 * Step for a filter stage; it sets only a fixed title and help resource and inherits everything
 * else from StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class FilterStep extends StageModel {

    public FilterStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Filter";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/FilterStageStep.md";
    }

}
