package app.resource;

import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import sharing.invitations.FolderResource;
import t3.common.lic2.CryptoUtils;
import t3.utils.json.GsonHolder;
import t3.utils.json.JsonFields;

/**
 * A resource in a shared folder, as the sharing service sends it: the resource with its metadata,
 * the folder it is in, who created and owns it and who holds a lock on it.
 */
public class ConnectionModel extends FolderResource {

    private String folderId;
    private Participant owner;
    private Participant creator;
    private Participant lock;
    /** The shared folder itself, when this stands for a shared folder as a place to save to. */
    private transient t3.sync.SharedFolder sharedFolder;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    /**
     * @return The resource itself (saved query, connection ...), {@code null} until its content
     * was fetched
     */
    public Object getContent() {
        return getDetails();
    }

    /**
     * @return The owner of the shared folder the resource is in, {@code null} for own resources
     */
    public Participant getOwner() {
        return owner;
    }

    public Participant getCreator() {
        return creator;
    }

    /**
     * @return The user who is editing the resource, {@code null} when nobody holds it
     */
    public Participant getLock() {
        return lock;
    }

    /**
     * Reads a resource of the given folder as the sharing service sends it.
     */
    public static ConnectionModel fromJson(String folderId, JsonObject obj) {
        ConnectionModel model = (ConnectionModel) fromJson2(new ConnectionModel(), obj);
        model.folderId = folderId;
        model.owner = participant(obj, "owner");
        model.creator = participant(obj, "creator");
        model.lock = participant(obj, "lock");
        Optional.ofNullable(JsonFields.getField(obj, "content")).map(JsonElement::getAsString)
                .map(content -> new String(CryptoUtils.fromBase64(content)))
                .map(raw -> model.getResourceType().getConstructor().createResource(raw, model.getMetadata()))
                .ifPresent(model::setDetails);
        return model;
    }

    /**
     * @return A saved entry of this machine (or a folder of them) as a resource of the user's own
     * resources
     */
    public static ConnectionModel forEntry(ResourceDetails entry) {
        ConnectionModel model = new ConnectionModel();
        model.setName(entry.getName());
        model.setResourceType(entry.getConnectionContext());
        model.setMetadata(new ResourceInfo());
        model.setDetails(entry);
        return model;
    }

    /**
     * @return A shared folder as a place saved entries are saved to
     */
    public static ConnectionModel forFolder(t3.sync.SharedFolder folder) {
        ConnectionModel model = new ConnectionModel();
        model.setName(folder.getName());
        model.folderId = folder.getId().toHexString();
        model.sharedFolder = folder;
        return model;
    }

    /**
     * @return The id that saved entries placed here take as their folder id: the entry's (folder's)
     * own id, the shared folder's UUID, {@code null} for the top of the user's own resources
     */
    public java.util.UUID getObjectId() {
        if (getDetails() != null) {
            return getDetails().getUuid();
        }
        t3.sync.SharedFolder folder = getSharedFolder();
        return folder == null ? null : folder.getUuid();
    }

    /**
     * @return The id of the shared folder the resource is in, {@code null} for own resources
     */
    public String getSharedFolderId() {
        return folderId;
    }

    private t3.sync.SharedFolder getSharedFolder() {
        if (sharedFolder != null || folderId == null) {
            return sharedFolder;
        }
        return t3.sync.cache.FolderCache.INSTANCE.getSharedFolder(folderId);
    }

    /**
     * @return Whether the user may save to this place: always in the own resources, in a shared
     * folder unless the user is only a viewer there
     */
    public boolean isWritable() {
        t3.sync.SharedFolder folder = getSharedFolder();
        return folder == null || folder.getRole() != t3.resource.ShareRole.VIEWER;
    }

    private static Participant participant(JsonObject obj, String key) {
        JsonElement e = JsonFields.getField(obj, key);
        return e == null || e.isJsonNull() ? null : GsonHolder.gson().fromJson(e, Participant.class);
    }
}
