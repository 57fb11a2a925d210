/*
 * Step for a text match stage; it sets only a fixed title and help resource and inherits the rest.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class TextMatchStep extends StageModel {

    public TextMatchStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Text match";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/TextMatchStageStep.md";
    }

}
