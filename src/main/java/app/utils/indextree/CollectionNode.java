package app.utils.indextree;

/**
 * A node of the connection tree that stands for a collection by its name alone (one that is not
 * listed with its details); it belongs to the database above it.
 */
public class CollectionNode extends CollectionItem {

    public CollectionNode(final String name, final DatabaseNode database) {
        super(name, database);
    }
}
