package app.explorer.tree;

import java.util.UUID;

import app.resource.ConnectionContext;
import t3.resource.ShareRole;
import t3.sync.SharedFolder;
import t3.utils.gui.icons.IconKey;

/**
 * The root of a shared folder of the sharing service: it lists the folder's resources (the ids
 * the folder holds) instead of the user's own ones.
 */
public class SharedFolderRoot extends ConnectionRoot implements Visitable, t3.model.folders.nodes.SharedFolderNode {

    private final SharedFolder folder;

    /**
     * @param context the one kind of resource to show, or {@code null} for all of them
     */
    public SharedFolderRoot(SharedFolder folder, ConnectionContext context) {
        super(folder.getName(), context);
        this.folder = folder;
    }

    /**
     * @return The shared folder whose resources this root shows
     */
    public SharedFolder getSession() {
        return folder;
    }

    public SharedFolder getResource() {
        return folder;
    }

    /**
     * @return The id of the saved-query folder that holds the shared folder's queries: the shared
     * folder's UUID
     */
    public UUID getDatabase() {
        return folder.getUuid();
    }

    @Override
    public UUID getConnectionId() {
        return getDatabase();
    }

    /**
     * @return whether the user may manage the folder (its members and settings): admins only
     */
    public boolean canManage() {
        return folder.getRole() == ShareRole.ADMIN;
    }

    @Override
    public boolean isInMyResources() {
        return false;
    }

    @Override
    public IconKey getIcon() {
        return IconKey.EldeRexFolder;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
