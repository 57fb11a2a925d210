package t3.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads members of Gson objects, treating an absent member and a JSON null alike.
 */
public final class JsonFields {

    private JsonFields() {
    }

    /** The member of the given name, or null when it is absent or JSON null. */
    public static JsonElement get(JsonObject object, String name) {
        JsonElement element = object.get(name);
        // Callers then need one null check, whether the member is missing or set to JSON null.
        return element == null || element.isJsonNull() ? null : element;
    }

    public static JsonElement getField(JsonObject object, String name) {
        return get(object, name);
    }
}
