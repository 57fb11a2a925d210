/*
 * Step for a sort stage backed by a SortPlan, whose count is derived from the plan's children
 * rather than read from the plan itself.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.StageModel;
import t3.utils.explain.SortPlan;

public class SortStep extends StageModel {

    public SortStep(SortPlan model) {
        super(model);
    }

    /**
     * Adds up the getTimeMillis values of every child, so children at 3 and 5 give 8, and one
     * child at 0 gives 0 rather than -1.
     */
    @Override
    public long getCount() {

        // Sum over the children, or -1 when there are none
        return sortPlan()
            .getChildren()
            .stream()
            .map(Box::getTimeMillis)
            .reduce(Long::sum)
            .orElse(-1L);

    }

    /**
     * The cast holds because the constructor accepts only a SortPlan.
     */
    public SortPlan sortPlan() {
        return (SortPlan) super.getBox();
    }

    @Override
    public String getTitle() {
        return "Sort";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/SortStageStep.md";
    }

    @Override
    public Box getBox() {
        return sortPlan();
    }

}
