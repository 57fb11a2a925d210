/*
 * Step for a fetch stage, backed by a FetchPlan that supplies its count, IO target and box. It
 * reports itself as a fetch and targets a collection, not an index.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.IOTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain.plans.FetchPlan;
import t3.utils.iotarget.CollectionIOTarget;

public class FetchStep extends StageModel {

    public FetchStep(FetchPlan model) {
        super(model);
    }

    @Override
    public long getCount() {
        return fetchPlan().getCount();
    }

    /**
     * The cast holds because the constructor accepts only a FetchPlan.
     */
    public FetchPlan fetchPlan() {
        return (FetchPlan) super.getBox();
    }

    @Override
    public IOTarget getIoTarget() {
        // The target's count is the plan's count, the same value that getCount returns.
        FetchPlan scan = fetchPlan();
        return new CollectionIOTarget(scan.getDisplayName(), scan.getCount(), scan.getDetails());
    }

    @Override
    public boolean isFetch() {
        return true;
    }

    @Override
    public String getTitle() {
        return "Fetch document";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/FetchStageStep.md";
    }

    @Override
    public Box getBox() {
        return fetchPlan();
    }

}
