package t3.utils.export.connection;

/**
 * A collection of the import tree, held by its database.
 */
public class LeafNode extends ImportNode implements TimeSeriesNode {
    private final boolean timeSeries;

    public LeafNode(String name, ContainerNode database, boolean timeSeries) {
        // Passing the database adds this collection to its children during construction.
        super(name, database);
        this.timeSeries = timeSeries;
    }

    @Override
    public boolean isTimeSeries() {
        return timeSeries;
    }
}
