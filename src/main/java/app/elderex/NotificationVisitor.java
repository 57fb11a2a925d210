/*
 * Visitor over the notification kinds, with one empty default method per kind, so an
 * implementation overrides only the kinds it handles and silently ignores the rest. Three methods
 * share the name visitNotification and differ only in parameter type, which Java resolves at
 * compile time from the argument's static type.
 */
package app.elderex;

import t3.sync.elderex.PurgeNotification;
import t3.sync.elderex.ResyncNotification;

public interface NotificationVisitor {

    default void visitNotification(ResyncNotification notification) {
    }

    default void visitNotification(PurgeNotification notification) {
    }

    default void visitQuickShareNotification(QuickShareNotification notification) {
    }

    default void visitFolderNotification(FolderNotification notification) {
    }

    default void visitLockedResourceNotification(LockedResourceNotification notification) {
    }

    default void visitInvitationNotification(InvitationNotification notification) {
    }

    default void visitInvitationAcceptedEvent(InvitationAcceptedEvent notification) {
    }

    default void visitResourceShareNotification(ResourceShareNotification notification) {
    }

    default void visitNotification(QuickShareAcceptedEvent notification) {
    }
}
