package t3.utils.indextree;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;

/**
 * A folder node of the connection tree that groups nodes below a database (such as its
 * collections or views); its parent is the database node, so the server node is its grandparent.
 */
public class FolderItem extends CollectionItem {

    public FolderItem(final String name, final DatabaseNode database) {
        super(name, database);
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
