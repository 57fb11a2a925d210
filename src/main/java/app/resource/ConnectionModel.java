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

    private static Participant participant(JsonObject obj, String key) {
        JsonElement e = JsonFields.getField(obj, key);
        return e == null || e.isJsonNull() ? null : GsonHolder.gson().fromJson(e, Participant.class);
    }
}
