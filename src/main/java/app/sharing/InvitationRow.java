package app.sharing;

import app.resource.EldeRexInvitation;

/**
 * A row of the invitation table: one invitation to join a shared folder, shown as who invites to
 * which folder and in which role.
 */
class InvitationRow {

    private final EldeRexInvitation invitation;

    InvitationRow(EldeRexInvitation invitation) {
        this.invitation = invitation;
    }

    EldeRexInvitation getInvitation() {
        return invitation;
    }

    @Override
    public String toString() {
        String inviter = invitation.getInviter() == null ? "Someone" : invitation.getInviter().getDisplayName();
        String role = invitation.getRole() == null ? "" : " as " + invitation.getRole().getInviteAction();
        return String.format("%s (invited by %s%s)", invitation.getDisplayName(), inviter, role);
    }
}
