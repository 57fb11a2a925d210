package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resource.EldeRexInvitation;
import sharing.invitations.InvitationManager;
import t3.common.account.AccountManager;
import t3.utils.gui.icons.IconKey;

/**
 * The folder of pending invitations to shared folders, newest first, showing a limited number of
 * them with a "show more" node for the rest (as {@link QuickShareRequestsFolder} does for Quick
 * Share requests).
 */
public class SharedFolderInvitationsFolder extends NamedTreeNode implements Visitable, BatchLimited {

    private static final String TITLE = "Shared folder invitations";
    private final ShowMoreNode moreNode = new ShowMoreNode(this);
    private int maxItems = DEFAULT_LIMIT;
    private int totalCount = 0;

    public SharedFolderInvitationsFolder() {
        super(TITLE);
    }

    @Override
    public int getCount() {
        return maxItems;
    }

    @Override
    public void setCount(int count) {
        maxItems = count;
    }

    @Override
    public void refresh() {
        reload(totalCount == InvitationManager.INSTANCE.getNbrEldeRexFolderInvitations());
    }

    @Override
    public void reload(boolean reset) {
        resetCount(reset);
        int displayQuota = maxItems;
        List<EldeRexInvitation> invitations = new ArrayList<>(InvitationManager.INSTANCE.getEldeRexFolderInvitations());
        Collections.reverse(invitations);
        totalCount = invitations.size();
        setName(String.format("%s (%s)", TITLE, totalCount >= 100 ? "99+" : totalCount));
        synchronized (children) {
            children.clear();
            for (EldeRexInvitation invitation : invitations) {
                children.add(new SharedFolderInvitationNode(this, invitation));
                if (--displayQuota == 0) {
                    break;
                }
            }
            if (children.size() < totalCount) {
                children.add(moreNode);
            }
        }
    }

    @Override
    public IconKey getIcon() {
        return IconKey.TeamShareInviteFolder;
    }

    @Override
    public boolean isDeletable() {
        return !AccountManager.isSignedIn();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.visit(this);
    }
}
