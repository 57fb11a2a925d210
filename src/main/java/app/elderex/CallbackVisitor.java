/*
 * Implements the notification visitor so that each kind of notification dispatched to it, whatever
 * its contents, only records on the owning watchdog that an event arrived. All nine handlers
 * ignore the notification itself, so the visitor acts purely as an arrival signal for the
 * watchdog.
 */
package app.elderex;

import t3.sync.elderex.PurgeNotification;
import t3.sync.elderex.ResyncNotification;

class CallbackVisitor implements NotificationVisitor {
    /**
     * Watchdog whose markEventReceived is called once per visited notification.
     */
    final NotificationWatchdog owner;
    final EventBus listener;

    CallbackVisitor(NotificationWatchdog owner, EventBus listener) {
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Each handler below does the same thing; only the notification's arrival matters, not its
     * payload.
     */
    @Override
    public void visitNotification(ResyncNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitNotification(PurgeNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitQuickShareNotification(QuickShareNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitFolderNotification(FolderNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitLockedResourceNotification(LockedResourceNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitInvitationNotification(InvitationNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitInvitationAcceptedEvent(InvitationAcceptedEvent notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitResourceShareNotification(ResourceShareNotification notification) {
        owner.markEventReceived();
    }

    @Override
    public void visitNotification(QuickShareAcceptedEvent notification) {
        owner.markEventReceived();
    }
}
