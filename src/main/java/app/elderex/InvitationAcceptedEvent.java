package app.elderex;

import app.resource.Participant;

/**
 * Tells an inviter that the invited user accepted the invitation to a shared folder.
 */
public class InvitationAcceptedEvent extends FolderNotification {
    public InvitationAcceptedEvent(EldeRexNotification notification) {
        super(notification);
    }

    /**
     * The user who accepted, read from the notification's invited field.
     */
    public Participant getInvitee() {
        return notification.invited;
    }
}
