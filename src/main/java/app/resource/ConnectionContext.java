package app.resource;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

import app.utils.XStreamFactory;

import t3.utils.gui.icons.IconKey;

/**
 * The kinds of resources that the explorer tree lists and that can be shared: MongoDB connections,
 * SQL connections, saved queries and tasks. Each kind has the type string used in JSON.
 */
public enum ConnectionContext implements TypeDescriptor {
    /**
     * The type strings are read back by fromJsonString. Changing one makes data of that kind read
     * as UNKNOWN.
     */
    MONGODB_CONNECTION("connection", IconKey.ConnectionManagerTreeServer, "connection"),
    SQL_CONNECTION("sqlconnection", IconKey.OpenConnectionsTreeSQLConnection, "SQL connection"),
    BOOKMARK("bookmark", IconKey.QueryBookmark, "saved query"),
    TASK("task", IconKey.OpenTask, "task"),

    /**
     * Any type string that no other constant has.
     */
    UNKNOWN("unknown", null, null);

    private final String jsonType;
    private final IconKey icon;
    private final String description;

    ConnectionContext(String jsonType, IconKey icon, String description) {
        this.jsonType = jsonType;
        this.icon = icon;
        this.description = description;
    }

    public String getJsonType() {
        return jsonType;
    }

    @Override
    public IconKey getIcon() {
        return icon;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @return The factory that builds a shared resource of this kind from its content as sent
     */
    public ResourceFactory getConstructor() {
        // Only saved queries have a factory. For other kinds it returns null, so
        // ConnectionModel.fromJson leaves their details unset.
        return this == BOOKMARK ? ConnectionContext::createBookmark : (raw, metadata) -> null;
    }

    /**
     * A saved query is sent in the XML form of its map, which holds its content under the type
     * string of its kind.
     */
    private static ResourceDetails createBookmark(String raw, Object metadata) {
        if (raw == null) {
            return null;
        }
        // The XML must hold a Map, or the cast fails.
        Map map = (Map) XStreamFactory.fromXML(raw);
        // The first ResourceType in declaration order that has an icon and whose key is in the map
        // wins. Types without an icon are skipped, and no match gives null.
        return Arrays.stream(ResourceType.values())
                .filter(t -> t.getIcon() != null && map.containsKey(t.getSpecificTypeString()))
                .findFirst()
                .map(t -> (ResourceDetails) ((BiFunction<Map, AtomicBoolean, ?>) t.getConstructor())
                        .apply(map, new AtomicBoolean()))
                .orElse(null);
    }

    /**
     * Builds a resource of a kind from its content as sent and its metadata.
     */
    @FunctionalInterface
    public interface ResourceFactory {
        /**
         * @param raw      The resource's content as sent
         * @param metadata The resource's metadata ({@link ResourceInfo})
         */
        ResourceDetails createResource(String raw, Object metadata);
    }

    /**
     * @return The kind with the given JSON type string, {@link #UNKNOWN} for any other
     */
    public static ConnectionContext fromJsonString(String jsonType) {
        // The match is case-sensitive; null or any unlisted string gives UNKNOWN.
        return Arrays.stream(values()).filter(c -> c.jsonType.equals(jsonType)).findFirst().orElse(UNKNOWN);
    }
}
