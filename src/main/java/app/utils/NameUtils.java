/*
 * Applies name deduplication to connection lists and fills blank connection names with a fixed
 * placeholder.
 */
package app.utils;

import java.util.List;
import java.util.function.Consumer;

import app.utils.connman.ConnectionConfig;

public class NameUtils {

    public static List uniqueNames(List names, List usedNames) {
        return NameDeduplicator.uniqueNames(names, usedNames);
    }

    public static void uniquifyNames(List connections) {
        // Group keys and name access come from DefaultNameAccessor.
        NameDeduplicator.dedupeInPlace(connections, new DefaultNameAccessor());
    }

    public static void ensureName(ConnectionConfig config) {
        // Whitespace-only names also count as blank.
        if (config.getName().isBlank()) {
            config.setName("unnamed connection");
        }
    }

    public static void ensureNames(List configs) {
        // Every element of the list must be a ConnectionConfig.
        configs.forEach((Consumer<ConnectionConfig>) NameUtils::ensureName);
    }    
}
