package t3.queries;

import app.explorer.tree.ConnectionRoot;
import app.explorer.tree.NodeVisitor;
import app.explorer.tree.Visitable;
import app.resource.ConnectionContext;
import t3.utils.gui.icons.IconKey;

/**
 * The root of the saved queries tree: the saved query folders and queries of the user.
 */
public class SavedQueriesRoot extends ConnectionRoot implements Visitable {

    public SavedQueriesRoot(String name) {
        super(name, ConnectionContext.BOOKMARK);
    }

    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public IconKey getIcon() {
        return IconKey.OpenConnectionsTreeFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
