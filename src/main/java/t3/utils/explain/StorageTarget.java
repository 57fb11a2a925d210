package t3.utils.explain;

import java.util.List;

/**
 * A storage read by a plan stage, with the number of entries the stage took from it and the
 * number it examined there.
 */
public abstract class StorageTarget extends IOTarget {
    private final String name;
    private final long size;
    private final long examined;

    protected StorageTarget(String name, long size, long examined) {
        this.name = name;
        this.size = size;
        this.examined = examined;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    /** Entries passed on to the stage, or -1 when the explain had no statistics. */
    public long getSize() {
        return size;
    }

    /** Entries examined in the storage, or -1 when the explain had no statistics. */
    public long getExamined() {
        return examined;
    }

    /** Entries read from the storage (I/O operations), or -1 when unknown. */
    public long getIoOperations() {
        return examined;
    }

    /** Bytes read from the storage: the explain output has no such figure, so always -1. */
    public long getEstimatedBytes() {
        return -1L;
    }

    /**
     * A storage is where the data starts, so nothing feeds it.
     */
    public List<StageModel> getInput() {
        return List.of();
    }

    /** Class path of the markdown text that explains the storage kind. */
    protected abstract String getInfoResource();
}
