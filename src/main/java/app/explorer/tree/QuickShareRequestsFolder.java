/*
 * Shows Quick Share invitations from InvitationManager as a folder whose title carries their
 * total. Only a batch of them is listed, with a ShowMoreNode for the rest. refresh feeds reload,
 * which rebuilds the children from scratch each time.
 */
package app.explorer.tree;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import t3.common.account.AccountManager;
import app.resource.Message;
import sharing.invitations.InvitationManager;
import t3.utils.gui.icons.IconKey;

public class QuickShareRequestsFolder extends NamedTreeNode implements Visitable, BatchLimited {

	private static final String QUICK_SHARE_TITLE = "Quick Share requests";
	private final ShowMoreNode moreNode = new ShowMoreNode(this);
	private int maxItems = DEFAULT_LIMIT;
	private int totalCount = 0;

	public QuickShareRequestsFolder() {
		super(QUICK_SHARE_TITLE);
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
		// When the stored total still equals the manager's current count, the limit goes back to
		// DEFAULT_LIMIT; otherwise the current, possibly raised, limit is kept.
		reload(totalCount == InvitationManager.INSTANCE.getNbrQuickShareInvitations());
	}

	@Override
	public void reload(boolean reset) {
		resetCount(reset);
		int displayQuota = maxItems;
		children.clear();
		List<Message> quickShareInvitations = new ArrayList<>(InvitationManager.INSTANCE.getQuickShareInvitations());
		// Children are listed in the reverse of the manager's order.
		Collections.reverse(quickShareInvitations);
		totalCount = quickShareInvitations.size();
		// With 150 invitations the title reads "Quick Share requests (99+)".
		setName(String.format("%s (%s)", QUICK_SHARE_TITLE, totalCount >= 100 ? "99+" : totalCount));
		for(Message message: quickShareInvitations) {
			children.add(message.createNode(this));
			// The quota is decremented after each add, so a limit of 10 stops after ten children.
			// A limit of zero or less never reaches 0 here, so every invitation is added.
			if(--displayQuota == 0) {
				break;
			}
		}
		// With 15 invitations and a limit of 10, the ten shown nodes are followed by moreNode.
		if(children.size() < totalCount) {
			children.add(moreNode);
		}
	}

	@Override
	public IconKey getIcon() {
		return IconKey.QuickShareInviteFolder;
	}

	@Override
	public boolean isDeletable() {
		// Deletable only while signed out; ResourceLabelProvider grays deletable nodes.
		return !AccountManager.isSignedIn();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public void accept(NodeVisitor visitor) {
		visitor.visit(this);
	}
}
