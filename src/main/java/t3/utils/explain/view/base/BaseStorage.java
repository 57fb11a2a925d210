package t3.utils.explain.view.base;

import t3.utils.explain.StorageTarget;
import t3.utils.explain2.Area;

/**
 * The node of a storage (collection or index) that a step reads.
 */
public abstract class BaseStorage extends BaseNode {
    private StorageTarget storage;

    protected BaseStorage(Area parent) {
        super(parent);
    }

    public StorageTarget getStorage() {
        return storage;
    }

    public void setStorage(StorageTarget storage) {
        this.storage = storage;
    }
}
