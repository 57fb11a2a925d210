/*
 * Step for a sort key generator stage built by SortKeyGeneratorPlan; the newline splits its title
 * over two lines.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class SortKeyGeneratorStep extends StageModel {

    public SortKeyGeneratorStep(Box model) {
        super(model);
    }

    @Override
    public String getTitle() {
        return "Sort key\ngenerator";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortKeyGeneratorStageStep.md";
    }

}
