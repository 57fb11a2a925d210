/*
 * Typed wrapper for resource share notifications exposing the resource's id, name and type and the
 * sending participant, each read from the wrapped notification and null if absent.
 */
package app.elderex;

import app.resource.Participant;

public class ResourceShareNotification extends TypedNotification {
    public ResourceShareNotification(EldeRexNotification notification) {
        super(notification);
    }

    public String getResourceId() {
        return notification.resourceId;
    }

    public Participant getSender() {
        return notification.sender;
    }

    public String getResourceName() {
        return notification.resourceName;
    }

    public String getResourceType() {
        return notification.resourceType;
    }
}
