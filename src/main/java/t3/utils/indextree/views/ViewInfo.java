package t3.utils.indextree.views;

import app.utils.indextree.DatabaseNode;

/**
 * A view node of the connection tree, seen from the database that holds it.
 */
public interface ViewInfo {

    /** The database node the view belongs to. */
    DatabaseNode getParentInfo();
}
