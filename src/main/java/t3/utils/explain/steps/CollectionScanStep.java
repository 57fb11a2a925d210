/*
 * Step for a collection scan, where the count, the IO target and the box all come from the
 * CollectionScanPlan given to the constructor. The IO target is a CollectionIOTarget built from
 * that plan's display name, count and details.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.IOTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain.plans.CollectionScanPlan;
import t3.utils.iotarget.CollectionIOTarget;

public class CollectionScanStep extends StageModel {

    public CollectionScanStep(CollectionScanPlan model) {
        super(model);
    }

    @Override
    public long getCount() {
        return collectionPlan().getCount();
    }

    /**
     * The cast holds because the constructor accepts only a CollectionScanPlan.
     */
    public CollectionScanPlan collectionPlan() {
        return (CollectionScanPlan) super.getBox();
    }

    @Override
    public IOTarget getIoTarget() {
        // A new target is built on each call, so it reflects the plan's current values.
        CollectionScanPlan collectionPlan = collectionPlan();
        return new CollectionIOTarget(
            collectionPlan.getDisplayName(),
            collectionPlan.getCount(),
            collectionPlan.getDetails()
        );
    }

    @Override
    public String getTitle() {
        return "Collection scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/CollectionScanStageStep.md";
    }

    /**
     * Narrows the inherited box to the collection plan it always holds.
     */
    @Override
    public Box getBox() {
        return collectionPlan();
    }

}
