package app.utils;

import java.util.Map;
import java.util.Objects;

/**
 * An entry of a {@link WeakKeyMap}'s entry set: its key and value at the time the set was made.
 * Setting the value puts it in the map.
 */
class WeakKeyEntry implements Map.Entry<Object, Object> {

    private final WeakKeyMap owner;
    private final Object key;
    private Object value;

    WeakKeyEntry(WeakKeyMap owner, Object key, Object value) {
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public Object getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public Object setValue(Object newValue) {
        Object old = value;
        value = newValue;
        // This writes through to the map as well as to this snapshot. The entry holds its key
        // strongly, so the key cannot be collected while the entry is reachable.
        owner.put(key, newValue);
        return old;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Map.Entry && Objects.equals(key, ((Map.Entry<?, ?>) o).getKey())
                && Objects.equals(value, ((Map.Entry<?, ?>) o).getValue());
    }

    @Override
    public int hashCode() {
        // This is the Map.Entry formula, so these entries hash and compare the same as entries of
        // other maps.
        return Objects.hashCode(key) ^ Objects.hashCode(value);
    }
}
