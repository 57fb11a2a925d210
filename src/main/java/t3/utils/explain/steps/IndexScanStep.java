package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.IOTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain.IxScanPlan;
import t3.utils.iotarget.IndexIOTarget;

/**
 * Index scan step built over an IxScanPlan; both its count and its target use keys examined.
 */
public class IndexScanStep extends StageModel {

    public IndexScanStep(IxScanPlan scan) {
        super(scan);
    }

    @Override
    public long getCount() {
        return indexScanPlan().getKeysExamined();
    }

    /**
     * The cast holds because the constructor accepts only an IxScanPlan.
     */
    public IxScanPlan indexScanPlan() {
        return (IxScanPlan) super.getBox();
    }

    /**
     * Builds a new index target on each call, using keys examined and index details instead of the
     * document count.
     */
    @Override
    public IOTarget getIoTarget() {
        IxScanPlan scan = indexScanPlan();
        return new IndexIOTarget(scan.getDisplayName(), scan.getKeysExamined(), scan.getIndexDetails());
    }

    /**
     * Always false here, unlike the fetch and ID hack steps.
     */
    @Override
    public boolean isFetch() {
        return false;
    }

    @Override
    public String getTitle() {
        return "Index scan";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/IndexScanStageStep.md";
    }

    @Override
    public Box getBox() {
        return indexScanPlan();
    }

}
