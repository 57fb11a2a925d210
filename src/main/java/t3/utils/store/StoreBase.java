package t3.utils.store;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

/**
 * A store of string values under string keys. Typed values (ints, booleans, int arrays) are kept
 * as their text; a missing key reads as "" and typed reads then give their default.
 */
public abstract class StoreBase {

    public abstract void put(String key, String value);

    /**
     * The value under the key, "" when there is none.
     */
    public String get(String key) {
        // get and read call into each other only this way: a subclass must override one of them,
        // or every lookup throws UnsupportedOperationException.
        return read(key);
    }

    /**
     * Reads the value under the key; stores that do not override {@link #get} override this.
     */
    public String read(String key) {
        throw new UnsupportedOperationException("read is not supported by " + getClass().getSimpleName());
    }

    public abstract void remove(String key);

    abstract void clear();

    public abstract Map toMap();

    /**
     * Runs the supplier under the store's lock and returns its value.
     */
    public abstract Object runSynchronized(ThrowingSupplier supplier) throws Throwable;

    public void runSynchronized(ThrowingRunnable action) throws Throwable {
        // Wrapping the runnable makes it run under the same lock as the supplier form.
        runSynchronized(new VoidCallable(this, action));
    }

    public static StoreBase fromMap(Map map) {
        return new MapPropertyStore(map);
    }

    /**
     * A store over the cache that keeps its entries in order of use.
     */
    public static StoreBase fromCache(Cache cache) {
        return new CacheStore(cache);
    }

    public static StoreBase newStore() {
        // The builder sets no size or expiry limit, so entries stay until removed.
        return new GuavaCacheStore(CacheBuilder.newBuilder().build());
    }

    public String getString(String key, String defaultValue) {
        String value = get(key);
        // An empty stored value counts as missing and gives the default.
        return Strings.isNullOrEmpty(value) ? defaultValue : value;
    }

    public void setString(String key, String value) {
        // null is stored as "", which reads back as missing.
        put(key, Strings.nullToEmpty(value));
    }

    public void putString(String key, String value) {
        setString(key, value);
    }

    public String getValue(String key) {
        return get(key);
    }

    public void setValue(String key, String value) {
        setString(key, value);
    }

    public String getProperty(String key) {
        return get(key);
    }

    /** The value under the key, or the default when there is none (or it is empty). */
    public String getProperty(String key, String defaultValue) {
        String value = get(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public void setProperty(String key, String value) {
        setString(key, value);
    }

    /**
     * The int under the key, or -1 when there is none or it is not a number.
     */
    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing or unparsable value.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        try {
            String value = get(key);
            // Trimming lets " 42 " read as 42; a value past the int range, such as "3000000000",
            // throws and gives the default.
            return Strings.isNullOrEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putInt(String key, int value) {
        put(key, Integer.toString(value));
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = get(key);
        // Anything but "true" in any case reads as false, so "yes" gives false, not the default.
        return Strings.isNullOrEmpty(value) ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.toString(value));
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * The comma-separated ints under the key, or the default when there are none or they do not
     * parse.
     */
    public int[] getIntArray(String key, int[] defaultValue) {
        String value = get(key);
        if (Strings.isNullOrEmpty(value)) {
            return defaultValue;
        }
        try {
            // "1, 2,3" gives {1,2,3}; "1,2," gives {1,2}, since split drops trailing empty parts;
            // "1,,3" fails on the empty part and gives the default for the whole array.
            return Arrays.stream(value.split(",")).map(String::trim).mapToInt(Integer::parseInt).toArray();
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putIntArray(String key, int[] values) {
        // An empty array is stored as "", which reads back as the default, not as an empty array.
        put(key, Arrays.stream(values).mapToObj(Integer::toString).collect(Collectors.joining(",")));
    }

    public boolean isEmpty() {
        // Builds the whole map on each call.
        return toMap().isEmpty();
    }
}
