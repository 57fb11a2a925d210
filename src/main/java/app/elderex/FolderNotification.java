/*
 * Typed view over a notification that adds the folder name and serves as the base for invitation
 * and lock notifications.
 */
package app.elderex;

public class FolderNotification extends TypedNotification {
    public FolderNotification(EldeRexNotification notification) {
        super(notification);
    }

    public String getFolderName() {
        return notification.folderName;
    }
}
