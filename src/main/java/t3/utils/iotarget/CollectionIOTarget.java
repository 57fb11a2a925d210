package t3.utils.iotarget;

import t3.utils.explain.FetchPlan;

/**
 * Fetch-plan entry for a collection; the constructor passes every size through to FetchPlan
 * unchanged.
 */
public class CollectionIOTarget extends FetchPlan {

    public CollectionIOTarget(String iotargetName, long iotargetSize, long indexSize) {
        super(iotargetName, iotargetSize, indexSize);
    }

    @Override
    public String getType() {
        return "Collection";
    }

    @Override
    protected String getInfoResource() {
        return "t3/explain/info/iotargets/CollectionIOTarget.md";
    }

}
