package t3.eldanex.gui.migration;

/**
 * A place in the connection tree that a target dialog selects when it opens: the connection (by
 * name), the collection under it and the item inside that collection.
 */
public interface TargetLocation {

    String getConnectionName();

    String getCollectionName();

    String getItemName();
}
