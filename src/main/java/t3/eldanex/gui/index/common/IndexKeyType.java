package t3.eldanex.gui.index.common;

import t3.utils.connman.version.ServerVersion;

import app.utils.document.FieldType;

/**
 * The kinds of index key a field can have: ascending or descending order, or one of the special
 * index types (hashed, text, geospatial). Some depend on the server version.
 */
public enum IndexKeyType {
    ASCENDING("1 (asc)", 1, null, null),
    DESCENDING("-1 (desc)", -1, null, null),
    HASHED("hashed", "hashed", ServerVersion.of(2, 4), null),
    TEXT("text", "text", ServerVersion.of(2, 4), null),
    SPHERE_2D("2dsphere", "2dsphere", ServerVersion.of(2, 4), null),
    D2("2d", "2d", null, null),
    GEOHAYSTACK("geoHaystack", "geoHaystack", null, ServerVersion.of(5, 0));

    private final String description;
    private final Object value;
    private final ServerVersion since;
    private final ServerVersion removedIn;

    IndexKeyType(String description, Object value, ServerVersion since, ServerVersion removedIn) {
        this.description = description;
        this.value = value;
        this.since = since;
        this.removedIn = removedIn;
    }

    public String getDescription() {
        return description;
    }

    /** The value of the field in the index's key document: 1, -1 or the type's name. */
    public Object getValue() {
        return value;
    }

    public FieldType toFieldType() {
        return value instanceof Integer ? FieldType.NUMBER_INT : FieldType.STRING;
    }

    /**
     * @param version the server's version; null when unknown, which allows every kind
     */
    public boolean isAvailableInCurrentVersion(ServerVersion version) {
        if (version == null) {
            return true;
        }
        return (since == null || version.isAtLeast(since)) && (removedIn == null || !version.isAtLeast(removedIn));
    }

    /**
     * @return null when no kind has the description
     */
    public static IndexKeyType fromDescription(String description) {
        for (IndexKeyType kind : values()) {
            if (kind.description.equals(description)) {
                return kind;
            }
        }
        return null;
    }

    /**
     * The kind of a key document's value (1, 1.0, -1, "hashed" ...), if the server supports it.
     *
     * @return null for another value or a kind the server does not support
     */
    public static IndexKeyType fromValue(Object value, ServerVersion version) {
        for (IndexKeyType kind : values()) {
            boolean matches = value instanceof Number && kind.value instanceof Integer
                    ? ((Number) value).doubleValue() == ((Integer) kind.value).doubleValue()
                    : kind.value.equals(value);
            if (matches) {
                return kind.isAvailableInCurrentVersion(version) ? kind : null;
            }
        }
        return null;
    }
}
