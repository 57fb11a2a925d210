package app.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values of a saved layout or window state, kept in a plain map that can be written out.
 */
public class StateMap {

    private final Map<String, Object> map;

    public StateMap() {
        this(new LinkedHashMap<>());
    }

    /**
     * A state map over the given map: changes go to that map.
     */
    @SuppressWarnings("unchecked")
    public StateMap(Map map) {
        // The given map itself is used, not a copy, so writes reach it. A null map gives a fresh
        // LinkedHashMap. The unchecked cast does not reject non-String keys already present.
        this.map = map != null ? (Map<String, Object>) map : new LinkedHashMap<>();
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void put(String key, Object value) {
        map.put(key, value);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * The underlying map.
     */
    public Map<String, Object> toMap() {
        // The live map, not a copy.
        return map;
    }
}
