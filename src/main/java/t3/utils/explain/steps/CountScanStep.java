/*
 * Step for a count scan with a fixed title and help resource, whose count is read from its box.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class CountScanStep extends StageModel {

    public CountScanStep(Box model) {
        super(model);
    }

    /**
     * Overrides the inherited count to take it straight from the box.
     */
    @Override
    public long getCount() {
        return getBox().getCount();
    }

    @Override
    public String getTitle() {
        return "Count scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/CountScanStageStep.md";
    }

}
