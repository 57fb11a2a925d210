package app.explorer.tree;

import app.resource.ConnectionContext;
import t3.utils.gui.icons.IconKey;

/**
 * The root of the user's own resources ("My resources"): connections, tasks and saved queries
 * kept on this machine.
 */
public class MyResourcesRoot extends ConnectionRoot implements Visitable, t3.model.folders.nodes.RootFolderNode {

    public static final String NAME = "My resources";

    /**
     * @param context the one kind of resource to show, or {@code null} for all of them
     */
    public MyResourcesRoot(ConnectionContext context) {
        super(NAME, context);
    }

    @Override
    public IconKey getIcon() {
        return IconKey.LocalFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
