package app.resource;

import java.util.Arrays;

import t3.utils.gui.icons.IconKey;

/**
 * The kinds of resources that the explorer tree lists and that can be shared: MongoDB connections,
 * SQL connections, saved queries and tasks. Each kind has the type string used in JSON.
 */
public enum ConnectionContext implements TypeDescriptor {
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
     * @return The kind with the given JSON type string, {@link #UNKNOWN} for any other
     */
    public static ConnectionContext fromJsonString(String jsonType) {
        return Arrays.stream(values()).filter(c -> c.jsonType.equals(jsonType)).findFirst().orElse(UNKNOWN);
    }
}
