package app.utils.connman;

/**
 * Which history changes are always on: updates, deletions, both or none.
 */
public enum AlwaysOnHistoryChanges {
    DISABLED,
    ALWAYS_ENABLED_FOR_UPDATE,
    ALWAYS_ENABLED_FOR_DELETION,
    ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;

    /** The entry with this name (ignoring case); DISABLED for null or unknown names. */
    public static AlwaysOnHistoryChanges fromString(final String value) {
        for (AlwaysOnHistoryChanges e : values()) {
            if (e.name().equalsIgnoreCase(value)) {
                return e;
            }
        }
        return DISABLED;
    }

    public static AlwaysOnHistoryChanges fromBooleans(final boolean update, final boolean deletion) {
        if (update && deletion) {
            return ALWAYS_ENABLED_FOR_UPDATE_AND_DELETION;
        }
        return update ? ALWAYS_ENABLED_FOR_UPDATE : deletion ? ALWAYS_ENABLED_FOR_DELETION : DISABLED;
    }
}
