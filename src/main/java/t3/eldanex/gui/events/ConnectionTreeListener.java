package t3.eldanex.gui.events;

import app.utils.connman.Connection2;

/**
 * A tab bound to a collection of the connection tree (the navigator), told when that collection or
 * its database changes and asked to show its place in the tree.
 */
public interface ConnectionTreeListener {

    /**
     * A collection of the connection's database changed; a null collection means the change covers
     * the whole database.
     */
    void onConnectionChanged(Connection2 connection, String database, String collection);

    /**
     * Selects the tab's connection, database and collection in the navigator.
     */
    void refreshDatabase();
}
