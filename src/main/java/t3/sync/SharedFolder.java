package t3.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.bson.types.ObjectId;

import t3.resource.ShareRole;
import t3.utils.json.JsonFields;

/**
 * A shared folder of the sharing service: its id and name, the ids of the resources in it and the
 * ids of the resources someone holds a lock on. The id lists are changed only through the update
 * methods, which hold the folder's lock.
 */
public class SharedFolder implements t3.sharing.SharedResource {
    private final ObjectId id;
    private String name;
    private ShareRole role;
    private final List<String> resourceIds = new ArrayList<>();
    private final List<String> locks = new ArrayList<>();

    public SharedFolder(ObjectId id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads a folder as the sharing service sends it: "id", "name", the user's "role", "resources"
     * (objects with an "id") and "locks" (resource ids).
     */
    public static SharedFolder fromJson(JsonObject obj) {
        SharedFolder folder = new SharedFolder(new ObjectId(JsonFields.get(obj, "id").getAsString()),
                asString(JsonFields.get(obj, "name")));
        JsonElement resources = JsonFields.get(obj, "resources");
        if (resources != null) {
            resources.getAsJsonArray().forEach(r -> folder.resourceIds.add(
                    r.isJsonObject() ? r.getAsJsonObject().get("id").getAsString() : r.getAsString()));
        }
        JsonElement role = JsonFields.get(obj, "role");
        if (role != null) {
            folder.role = ShareRole.valueOf(role.getAsString());
        }
        JsonElement locks = JsonFields.get(obj, "locks");
        if (locks != null) {
            locks.getAsJsonArray().forEach(l -> folder.locks.add(l.getAsString()));
        }
        return folder;
    }

    private static String asString(JsonElement e) {
        return e == null ? null : e.getAsString();
    }

    public ObjectId getId() {
        return id;
    }

    /**
     * The folder's UUID, derived from the id's bytes as the folder cache indexes it.
     */
    public UUID getUuid() {
        return UUID.nameUUIDFromBytes(id.toByteArray());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The signed-in user's role in the folder, {@code null} when the service sent none
     */
    public ShareRole getRole() {
        return role;
    }

    /**
     * @return The signed-in user's role in the folder, see {@link #getRole()}
     */
    @Override
    public ShareRole getPermission() {
        return getRole();
    }

    /**
     * A copy of the ids of the folder's resources.
     */
    public synchronized List<String> getResourceIds() {
        return new ArrayList<>(resourceIds);
    }

    /**
     * Same as {@link #getResourceIds()}: the ids of the resources shared in the folder.
     */
    public List<String> getSharedIds() {
        return getResourceIds();
    }

    public synchronized void updateResourceIds(Consumer<List<String>> update) {
        update.accept(resourceIds);
    }

    public synchronized List<String> getLocks() {
        return Collections.unmodifiableList(new ArrayList<>(locks));
    }

    public synchronized boolean isLocked(String resourceId) {
        return locks.contains(resourceId);
    }

    public synchronized void updateLocks(Consumer<List<String>> update) {
        update.accept(locks);
    }

    @Override
    public String toString() {
        return name;
    }
}
