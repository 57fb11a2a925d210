package t3.utils.explain.view.base;

import t3.utils.explain.FetchPlan;
import t3.utils.explain2.Area;

/**
 * The node of a storage (collection or index) that a step reads.
 */
public abstract class BaseStorage extends BaseNode {
    /**
     * Null until setPlan is called.
     */
    private FetchPlan plan;

    protected BaseStorage(Area parent) {
        super(parent);
    }

    public FetchPlan getPlan() {
        return plan;
    }

    public void setPlan(FetchPlan plan) {
        this.plan = plan;
    }
}
