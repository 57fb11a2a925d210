package t3.utils.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The objects a restored component needs from its surroundings (its parent, window, owner ...),
 * given by name: {@code new TabContext("parent", parent, "appWindow", window)}.
 */
public final class TabContext {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public TabContext(Object... namesAndValues) {
        // An odd count would leave a name without a value, so it is rejected before anything is
        // kept.
        if (namesAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Names and values must come in pairs");
        }
        for (int i = 0; i < namesAndValues.length; i += 2) {
            // Names are turned into text, so a null name is kept as "null". A repeated name keeps
            // its last value.
            values.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
    }

    /**
     * The object given under the name, or null.
     */
    public Object get(String name) {
        return values.get(name);
    }

    public Object getParam(String name) {
        return get(name);
    }

    public Object getParameter(String name) {
        return get(name);
    }

    public Object getObject(String name) {
        return get(name);
    }

    public Object getValue(String name) {
        return get(name);
    }

    @Override
    public String toString() {
        // Only the names are shown, never the objects.
        return "TabContext" + values.keySet();
    }
}
