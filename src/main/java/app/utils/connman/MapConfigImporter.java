package app.utils.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Imports connections from a tool's JSON configuration file: each entry of its "connections"
 * list (or of the top-level list) becomes connections through {@link #buildConnections(Map)}.
 */
public abstract class MapConfigImporter extends FileConnectionImporter {

    private static final Gson GSON = new Gson();

    /** The name of the tool the connections come from. */
    public abstract String getDisplayName();

    protected abstract List<Connection3> buildConnections(Map map);

    @Override
    public String getSourceName() {
        return getDisplayName();
    }

    @Override
    public List<Connection3> parseConnections(final String fileContents) throws ConnectionException {
        final Object root;
        try {
            // Gson reads into maps, lists, strings, booleans and Doubles: every JSON number
            // becomes a Double.
            root = GSON.fromJson(fileContents, Object.class);
        } catch (JsonParseException e) {
            throw new ConnectionException(e, "Not a JSON configuration: " + e.getMessage());
        }
        // A top-level object must hold a "connections" list; otherwise the root itself must be the
        // list. Empty input gives null here and fails the check below.
        final Object entries = root instanceof Map ? ((Map) root).get("connections") : root;
        if (!(entries instanceof List)) {
            throw new ConnectionException("No connection list in the configuration");
        }
        final List<Connection3> result = new ArrayList<>();
        for (Object entry : (List) entries) {
            // Entries that are not objects are skipped silently.
            if (entry instanceof Map) {
                result.addAll(buildConnections((Map) entry));
            }
        }
        return result;
    }

    /**
     * Follows map keys and list indexes from the container; null when a step is missing.
     */
    protected Object lookupValue(final Object container, final Object... keys) {
        Object value = container;
        for (Object key : keys) {
            if (value instanceof Map) {
                value = ((Map) value).get(key);
            } else if (value instanceof List && key instanceof Integer && (Integer) key < ((List) value).size()) {
                value = ((List) value).get((Integer) key);
            } else {
                return null;
            }
        }
        return value;
    }

    /** The value as text ("" when missing; whole numbers without a decimal point). */
    protected String getString(final Object container, final Object... keys) {
        final Object value = lookupValue(container, keys);
        // Whole Doubles lose their ".0": 27017.0 gives "27017", while 1.5 stays "1.5".
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? "" : value.toString();
    }

    /** The value as a flag (false when missing). */
    protected boolean getBoolean(final Object container, final Object... keys) {
        final Object value = lookupValue(container, keys);
        // A missing value becomes the text "null" and so false. The text "TRUE" gives true.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }
}
