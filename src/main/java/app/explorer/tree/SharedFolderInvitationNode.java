/*
 * A leaf node for one shared-folder invitation. It shows the invitation's display name under a
 * folder icon and hands the accept, decline and details actions to InvitationManager for this
 * invitation.
 */
package app.explorer.tree;

import java.util.Collection;
import java.util.Collections;

import app.resource.EldeRexInvitation;
import sharing.invitations.InvitationManager;
import t3.utils.gui.icons.IconKey;

public class SharedFolderInvitationNode extends TreeNode implements Visitable {

    private final EldeRexInvitation invitation;

    /**
     * getName reads from invitation on every call, so it must not be null.
     */
    public SharedFolderInvitationNode(TreeNode parent, EldeRexInvitation invitation) {
        super(parent);
        this.invitation = invitation;
    }

    public void acceptInvitation() {
        InvitationManager.INSTANCE.acceptSharedFolderInvitation(invitation);
    }

    public void declineInvitation() {
        InvitationManager.INSTANCE.declineSharedFolderInvitation(invitation);
    }

    public void showInvitationDetails() {
        InvitationManager.INSTANCE.showInvitationDetails(invitation);
    }

    /**
     * The node holds no children or cached state, so a parent's refresh cascade changes nothing
     * here.
     */
    @Override
    public void refresh() {
        //do nothing
    }

    @Override
    public String getName() {
        return invitation.getDisplayName();
    }

    @Override
    public IconKey getIcon() {
        return IconKey.EldeRexFolder;
    }

    @Override
    public Collection getChildNodes() {
        return Collections.emptyList();
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    /**
     * It reports itself as a folder even though hasChildren and getChildNodes always describe it
     * as empty.
     */
    @Override
    public boolean isFolder() {
        return true;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
