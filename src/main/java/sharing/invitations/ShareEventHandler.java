/*
 * Reacts to server notifications by visiting each kind, then either forwarding to the
 * InvitationManager or showing an info message. A resync refetches both invitations and quick
 * shares. Invitation and resource-share notifications fetch on NEW and delete on DELETED. An
 * expired quick share and both acceptance events only show a message, built inside UiThread.run.
 */
package sharing.invitations;

import app.elderex.InvitationAcceptedEvent;
import app.elderex.InvitationNotification;
import app.elderex.NotificationVisitor;
import app.elderex.QuickShareAcceptedEvent;
import t3.sync.elderex.ResyncNotification;
import app.elderex.ResourceShareNotification;
import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;
import t3.utils.swt.UiThread;

class ShareEventHandler implements NotificationVisitor {
	final InvitationManager shareManager;

	ShareEventHandler(final InvitationManager manager) {
		shareManager = manager;
	}

	@Override
	public void visitNotification(final ResyncNotification n) {
		shareManager.retrieveInvitationsAndNotify();
		shareManager.retrieveQuickSharesAndNotify();
	}

	@Override
	public void visitInvitationNotification(final InvitationNotification n) {
		switch (n.getStatus()) {
		case NEW:
			// NEW looks the invitation up by getInvitationId, while DELETED passes the
			// notification's getId value.
			shareManager.retrieveInvitationAndNotify(n.getInvitationId());
			break;
		case DELETED:
			shareManager.deleteFolderInvitation(n.getId());
			break;
		// Any other status is ignored.
		default:
			break;
		}
	}

	@Override
	public void visitInvitationAcceptedEvent(InvitationAcceptedEvent n) {
		UiThread.run(() -> NotificationCenter.INSTANCE.show(new Notification(NotificationType.INFO,
				"Folder invitation accepted",
				n.getInvitee().getDisplayName() + " accepted the folder invitation to the shared folder \""
						+ n.getFolderName() + "\".")));
	}

	@Override
	public void visitResourceShareNotification(ResourceShareNotification n) {
		switch (n.getStatus()) {
		case NEW:
			// A new quick share is fetched as a preview keyed by the resource id; deletion below
			// uses the notification's id instead.
			shareManager.retrieveQuickSharePreviewAndNotify(n.getResourceId());
			break;
		case DELETED:
			shareManager.deleteQuickShareContainer(n.getId());
			break;
		case EXPIRED:
			UiThread.run(() -> NotificationCenter.INSTANCE.show(new Notification(NotificationType.INFO,
					"Quick Share expired",
					"The Quick Share request from " + n.getSender().getDisplayName() + " for resource \""
							+ n.getResourceName() + "\" expired.")));
			break;
		// Statuses other than NEW, DELETED and EXPIRED are ignored.
		default:
			break;
		}
	}

	@Override
	public void visitNotification(QuickShareAcceptedEvent n) {
		UiThread.run(() -> NotificationCenter.INSTANCE.show(new Notification(NotificationType.INFO,
				"Quick Share accepted",
				n.getRecipient().getDisplayName() + " accepted the Quick Share request for the resource \""
						+ n.getResourceName() + "\".")));
	}

}
