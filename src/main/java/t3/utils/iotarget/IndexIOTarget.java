package t3.utils.iotarget;

import t3.utils.explain.StorageTarget;

/**
 * Storage entry for an index; the constructor passes every size through to StorageTarget unchanged.
 */
public class IndexIOTarget extends StorageTarget {

    public IndexIOTarget(String iotargetName, long iotargetSize, long indexSize) {
        super(iotargetName, iotargetSize, indexSize);
    }

    @Override
    public String getType() {
        return "Index";
    }

    @Override
    protected String getInfoResource() {
        return "t3/explain/info/iotargets/IndexIOTarget.md";
    }

}
