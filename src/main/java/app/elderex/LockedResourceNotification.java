/*
 * Folder notification exposing the resource's id and name and the participant in lockedBy, each
 * read from the wrapped notification and null when the JSON lacked them.
 */
package app.elderex;

import app.resource.Participant;

public class LockedResourceNotification extends FolderNotification {
    public LockedResourceNotification(EldeRexNotification notification) {
        super(notification);
    }

    public String getResourceId() {
        return notification.resourceId;
    }

    public String getResourceName() {
        return notification.resourceName;
    }

    public Participant getLockedBy() {
        return notification.lockedBy;
    }
}
