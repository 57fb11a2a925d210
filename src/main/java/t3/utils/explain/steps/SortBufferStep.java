/*
 * Step for a sort buffer stage whose title spans two display lines, with its own help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class SortBufferStep extends StageModel {

    public SortBufferStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Sort\nbuffer";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortBufferStageStep.md";
    }

}
