/*
 * Holds one row of the collection name mapping: a collection's name, its id and its summary id.
 */
package app.store.sql;

import java.util.Objects;

public class CollectionInfo {
    private final String name;
    private final String summaryId;
    private final String collectionId;

    public CollectionInfo(String name, String collectionId, String summaryId) {
        this.name = name;
        this.collectionId = collectionId;
        this.summaryId = summaryId;
    }

    public String getName() {
        return name;
    }

    public String getSummaryId() {
        return summaryId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    /**
     * Equality and hash use only the name, so a HashSet keeps one entry per name even when ids
     * differ; equals throws NullPointerException if this name is null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionInfo that = (CollectionInfo) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
