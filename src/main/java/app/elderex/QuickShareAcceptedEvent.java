package app.elderex;

import app.resource.Participant;

/**
 * Tells a sender that the recipient accepted a Quick Share request.
 */
public class QuickShareAcceptedEvent extends ResourceShareNotification {
    public QuickShareAcceptedEvent(EldeRexNotification notification) {
        super(notification);
    }

    /**
     * The recipient comes from the notification's user field, not its invited field.
     */
    public Participant getRecipient() {
        return notification.user;
    }
}
