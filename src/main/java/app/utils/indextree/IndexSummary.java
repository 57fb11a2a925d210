package app.utils.indextree;

/**
 * Names an index of a collection, with whether it is hidden and whether it is the clustered index.
 */
public class IndexSummary {

    private final String name;
    private final boolean hidden;
    private final boolean clustered;

    public IndexSummary(final String name) {
        this(name, false, false);
    }

    public IndexSummary(final String name, final boolean hidden) {
        this(name, hidden, false);
    }

    public IndexSummary(final String name, final boolean hidden, final boolean clustered) {
        this.name = name;
        this.hidden = hidden;
        this.clustered = clustered;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isClustered() {
        return clustered;
    }

    @Override
    public String toString() {
        return name;
    }
}
