package t3.utils.indextree;

import app.utils.indextree.CollectionItem;
import app.utils.indextree.SelectableItem;

/**
 * A node of the connection tree that only shows a line of text (such as a note below a database);
 * it belongs to the database above it.
 */
public class TextNode extends CollectionItem {

    public TextNode(final String text, final SelectableItem parent) {
        // The text is passed where other nodes pass their name.
        super(text, parent);
    }
}
