package t3.eldanex.gui.nav;

import app.utils.connman.Connection2;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;

/**
 * Told by the navigator (the connection tree) when a collection of a database it shows changes,
 * such as a rename; tabs bound to the collection register through the navigator's addListener.
 */
public interface NavigatorListener {

    /**
     * @param connection the connection the collection belongs to
     * @param database   the database node of the collection
     * @param collection the collection node that changed
     * @param newName    the collection's new name (its old one for changes that keep the name)
     */
    void onCollectionChanged(Connection2 connection, DatabaseNode database, CollectionItem collection, String newName);
}
