/*
 * Step whose title is supplied by the caller rather than fixed, with one help resource shared by
 * every title.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;

public class AggregationOperatorStep extends StageModel {
    /**
     * Returned unchanged by getTitle, so whatever the caller passed, null included, is shown.
     */
    private final String title;

    public AggregationOperatorStep(String title, Box model) {
        super(model);
        this.title = title;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/AggregationOperatorStageStep.md";
    }

}
