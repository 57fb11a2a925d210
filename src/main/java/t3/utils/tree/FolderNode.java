package t3.utils.tree;

import app.utils.indextree.SelectableItem;

/**
 * A named folder node of the connection tree that groups nodes below a server node, such as the
 * GridFS buckets of a connection. Its name is the path segment under which the navigator
 * remembers it as expanded.
 */
public class FolderNode extends SelectableItem {

    /**
     * A changed name would no longer match the path under which the folder's expansion is
     * remembered.
     */
    private final String name;

    public FolderNode(final SelectableItem parent, final String name) {
        super(parent);
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
