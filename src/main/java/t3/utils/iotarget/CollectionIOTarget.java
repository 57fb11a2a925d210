package t3.utils.iotarget;

import t3.utils.explain.StorageTarget;

/**
 * Storage entry for a collection; the constructor passes every size through to StorageTarget
 * unchanged.
 */
public class CollectionIOTarget extends StorageTarget {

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
