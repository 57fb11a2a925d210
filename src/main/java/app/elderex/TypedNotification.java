package app.elderex;

import org.bson.types.ObjectId;

/**
 * Base of the typed notifications: wraps the notification the sharing service sent and reads its
 * common fields. {@link EventBus} picks the kind and hands it to the matching visitor method.
 */
public abstract class TypedNotification {
    protected final EldeRexNotification notification;

    protected TypedNotification(EldeRexNotification notification) {
        this.notification = notification;
    }

    /**
     * @return The id of the object the notification is about (invitation, Quick Share ...)
     */
    public ObjectId getId() {
        return notification.objectId;
    }

    public NotificationEventType getEventType() {
        return notification.type;
    }

    public NotificationEventType getStatus() {
        return notification.type;
    }

    public ObjectType getObjectType() {
        return notification.objectType;
    }

    public String getFolderId() {
        return notification.folderId;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + notification + "}";
    }
}
