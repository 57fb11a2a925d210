package t3.utils.dataset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.pmw.tinylog.Logger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import t3.veltavio.connection.MetadataSource;

/**
 * What the parsing of one JSON model file shares: the file's root, the SQL server its tables are
 * looked up in, the lineage sources it names, and the errors and warnings found.
 * <p>
 * The layout read: the root holds {@code collections} (each with {@code collectionName},
 * {@code bucketId} and {@code properties}), {@code buckets} (the databases: {@code GUID} and
 * {@code name}) and {@code sources} (the models the properties derive from, by {@code GUID}). A
 * property has a {@code name}, a {@code type} (document, array, numeric with a {@code mode},
 * string, ...), its own {@code properties} when it is a document or an array, and {@code sources}
 * that name, for a source of the root's list ({@code lineageSourceGUID}), the table
 * ({@code lineageSourceContainerBusName}, {@code lineageSrcEntityBusName}) and column
 * ({@code lineageSourceAttrBusName}) it comes from, with {@code lineageForeignKeys} where the
 * property's column refers to another table's ({@code lineageReferredField}).
 */
class JsonContext {

    private final JsonObject root;
    final MetadataSource metadataSource;
    /** The GUIDs of the lineage sources that the root lists. */
    final Set<String> lineageSourceGuids = new HashSet<>();
    final List<String> warnings = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    JsonContext(JsonObject root, MetadataSource metadataSource) {
        this.root = root;
        this.metadataSource = metadataSource;
        // A source without a string GUID is skipped.
        for (JsonObject source : getArray(root, "sources")) {
            getOptionalString(source, "GUID").ifPresent(lineageSourceGuids::add);
        }
    }

    /**
     * Parses each collection of the model; a collection that can't be parsed adds an error and
     * gives no result.
     */
    List<ParseResult> parseCollections() {
        List<ParseResult> results = new ArrayList<>();
        List<JsonObject> collections = getArray(root, "collections");
        for (int i = 0; i < collections.size(); i++) {
            JsonObject collection = collections.get(i);
            // Each collection gets its own parser. Catching here turns one bad collection into an
            // error while the rest still parse.
            try {
                results.add(new CollectionParser(this).parseCollection(collection));
            } catch (RuntimeException e) {
                // A collection without a name is reported by its 1-based position, e.g. "#3".
                String name = getOptionalString(collection, "collectionName").orElse("#" + (i + 1));
                errors.add("Collection " + name + ": " + e.getMessage());
            }
        }
        // Logged once, after all collections, so the warnings of every collection appear together.
        for (String warning : warnings) {
            Logger.warn("JSON model: {}", warning);
        }
        return results;
    }

    List<String> getErrors() {
        return errors;
    }

    /**
     * @return The name of the bucket (database) that the collection's {@code bucketId} names
     */
    String getDatabaseName(JsonObject collection) {
        // A missing bucketId throws here, and parseCollections turns that into an error for the
        // collection.
        String bucketId = getString(collection, "bucketId");
        for (JsonObject bucket : getArray(root, "buckets")) {
            // Buckets without a GUID never match; the first bucket with the GUID wins.
            if (bucketId.equals(getOptionalString(bucket, "GUID").orElse(null))) {
                return getString(bucket, "name");
            }
        }
        throw new IllegalArgumentException("no bucket has the GUID " + bucketId);
    }

    /**
     * @throws IllegalArgumentException When the object has no such string
     */
    static String getString(JsonObject object, String key) {
        return getOptionalString(object, key)
                .orElseThrow(() -> new IllegalArgumentException("'" + key + "' is missing"));
    }

    /**
     * @return The string under the key; empty when the object (may be null) has none
     */
    static Optional<String> getOptionalString(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        // Any primitive counts, with numbers and booleans returned as text (42 gives "42"). JSON
        // null, arrays and objects give empty.
        return value != null && value.isJsonPrimitive() ? Optional.of(value.getAsString()) : Optional.empty();
    }

    /**
     * @return The objects of the array under the key; none when there is no such array
     */
    static List<JsonObject> getArray(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        if (value == null || !value.isJsonArray()) {
            // The empty list is immutable; callers must not add to it.
            return Collections.emptyList();
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : value.getAsJsonArray()) {
            // Elements that aren't objects are dropped without notice.
            if (element.isJsonObject()) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * @return Whether the element holds fields: a document property, or a collection (no type)
     */
    static boolean isDocumentType(JsonObject element) {
        // No type means a collection, so the result is true. Any other type gives false, "array"
        // included, even though arrays have properties.
        return getOptionalString(element, "type").map("document"::equals).orElse(true);
    }
}
