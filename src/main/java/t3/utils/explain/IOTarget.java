package t3.utils.explain;

/**
 * The storage a plan stage reads from: a collection or an index.
 */
public abstract class IOTarget {

    /** Kind of the storage, shown above its name. */
    public abstract String getType();

    /** Name of the collection or index. */
    public abstract String getDisplayName();
}
