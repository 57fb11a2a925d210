package t3.utils.indextree;

import app.utils.indextree.CollectionItem;
import app.utils.indextree.SelectableItem;

/**
 * A node of the connection tree below a database that opens an editor of its own when chosen; it
 * belongs to the database above it.
 */
public class EditorItem extends CollectionItem {

    public EditorItem(final String name, final SelectableItem parent) {
        super(name, parent);
    }
}
