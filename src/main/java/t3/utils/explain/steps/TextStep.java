/*
 * Step for a text stage with a fixed title and help resource; everything else comes from
 * StageModel.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class TextStep extends StageModel {

    public TextStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Text";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/TextStageStep.md";
    }

}
