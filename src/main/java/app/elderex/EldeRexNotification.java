/*
 * Gson-mapped record of one notification from the sharing service, with every field exposed under
 * its JSON key. Only the type is set by the constructor; the other fields are filled from JSON or
 * stay null. The typed notification classes in this package read these package-private fields
 * directly.
 */
package app.elderex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.bson.types.ObjectId;

import app.resource.Participant;

public class EldeRexNotification {
    /**
     * Held as a BSON ObjectId under the JSON key id, so the Gson that reads this record must
     * handle that type.
     */
    @Expose @SerializedName("id") ObjectId objectId;
    @Expose @SerializedName("type") NotificationEventType type;
    @Expose @SerializedName("objectType") ObjectType objectType;
    @Expose @SerializedName("folderId") String folderId;
    @Expose @SerializedName("folderName") String folderName;
    @Expose @SerializedName("invited") Participant invited;
    @Expose @SerializedName("inviter") Participant inviter;
    @Expose @SerializedName("invitationId") String invitationId;
    @Expose @SerializedName("resourceId") String resourceId;
    @Expose @SerializedName("resourceName") String resourceName;
    @Expose @SerializedName("resourceType") String resourceType;
    @Expose @SerializedName("sender") Participant sender;
    @Expose @SerializedName("user") Participant user;
    @Expose @SerializedName("lockedBy") Participant lockedBy;

    public EldeRexNotification(NotificationEventType type) {
        this.type = type;
    }

    /**
     * Lists every field except the id; participants are printed through their own toString inside
     * quotes.
     */
    @Override
    public String toString() {
        return "EldeRexNotification{" +
                "type=" + type +
                ", objectType=" + objectType +
                ", folderId='" + folderId + '\'' +
                ", folderName='" + folderName + '\'' +
                ", invited='" + invited + '\'' +
                ", inviter='" + inviter + '\'' +
                ", invitationId='" + invitationId + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", resourceName='" + resourceName + '\'' +
                ", resourceType='" + resourceType + '\'' +
                ", sender='" + sender + '\'' +
                ", user='" + user + '\'' +
                ", lockedBy='" + lockedBy + '\'' +
                '}';
    }
}
