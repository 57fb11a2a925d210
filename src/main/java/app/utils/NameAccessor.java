package app.utils;

/**
 * How {@link NameDeduplicator} reads and renames items, and which group (within which names must
 * be unique) an item belongs to.
 */
public interface NameAccessor {

    /**
     * Items with equal keys share one set of names that must not repeat.
     */
    String getGroupKey(Object item);

    String getName(Object item);

    void setName(Object item, String name);
}
