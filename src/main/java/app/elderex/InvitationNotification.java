/*
 * Folder notification that also exposes the inviter and the invitation id, both read straight from
 * the wrapped notification.
 */
package app.elderex;

import app.resource.Participant;

public class InvitationNotification extends FolderNotification {
    public InvitationNotification(EldeRexNotification notification) {
        super(notification);
    }

    public Participant getInviter() {
        return notification.inviter;
    }

    public String getInvitationId() {
        return notification.invitationId;
    }
}
