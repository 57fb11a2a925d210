package t3.sync;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import app.resource.ConnectionModel;
import t3.utils.json.JsonFields;

/**
 * A shared folder together with the resources in it, as the sharing service answers for a folder.
 */
public class SharedFolderContents {
    public final SharedFolder sharedFolder;
    public final List<ConnectionModel> resources;

    public SharedFolderContents(SharedFolder sharedFolder, List<ConnectionModel> resources) {
        this.sharedFolder = sharedFolder;
        this.resources = resources;
    }

    public static SharedFolderContents fromJson(JsonObject obj) {
        SharedFolder folder = SharedFolder.fromJson(obj);
        List<ConnectionModel> resources = new ArrayList<>();
        JsonElement array = JsonFields.get(obj, "resources");
        if (array != null) {
            array.getAsJsonArray().forEach(r -> {
                if (r.isJsonObject()) {
                    resources.add(ConnectionModel.fromJson(folder.getId().toHexString(), r.getAsJsonObject()));
                }
            });
        }
        return new SharedFolderContents(folder, resources);
    }
}
