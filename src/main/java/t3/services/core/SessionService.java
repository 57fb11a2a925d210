package t3.services.core;

import sharing.invitations.InvitationManager;

/**
 * Session-wide sharing events: folder invitations and Quick Share requests sent to the signed-in
 * user. Setting up the handler hands on to the invitation manager, which listens on the sharing
 * event bus.
 */
public enum SessionService {
    INSTANCE;

    /**
     * Delegates only; the invitation manager owns the subscription to the sharing events.
     */
    public void setupEventHandler() {
        InvitationManager.INSTANCE.setupEventHandler();
    }
}
