/*
 * Step for an OR stage, titled as union plus deduplication, with its own help resource.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class OrStep extends StageModel {

    public OrStep(Box model) {
        super(model);
    }

    /**
     * The newline puts the title on two display lines.
     */
    @Override
    public String getTitle() {
        return "Union +\ndeduplicate";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/OrStageStep.md";
    }

}
