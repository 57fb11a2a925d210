/*
 * Wraps a backing store, adds key prefixing, and saves to or loads from a ByteStorage through a
 * PropertySerializer. The static factories choose the backing store (a plain map or a weighted
 * cache), the serializer and the storage (a file or a text buffer); file and text stores are
 * loaded when opened. put, get and remove rewrite the key through prefixKey before passing it on,
 * while toMap, clear and runSynchronized act on the backing store directly. Nothing is written out
 * until saveToDisk or one of its aliases runs, and that save may run on an AsyncRunner.
 */
package t3.utils.store;

import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.TextUtils;
import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;
import t3.utils.progress2.AsyncRunner;

public class PropertyStore extends StoreBase {

    private static Pattern backslashPattern = Pattern.compile("\\\\");

    private final StoreBase delegate;
    private final String prefix;
    private final PropertySerializer serializer;
    private final ByteStorage byteStorage;
    private final boolean asyncWrites;

    private AsyncRunner asyncRunner;

    PropertyStore(String prefix, StoreBase delegate) {
        // Used by wrap and createDefault: in-memory storage, the default serializer and
        // synchronous writes.
        this(prefix, delegate, PropertySerializer.defaultSerializer(), new InMemoryByteStorage(), false);
    }

    private PropertyStore(String prefix, StoreBase additionalDelegate,
        PropertySerializer serializer, ByteStorage byteStorage, boolean asyncWrites) {
        Preconditions.checkNotNull(additionalDelegate);
        Preconditions.checkNotNull(serializer);
        Preconditions.checkNotNull(byteStorage);

        this.delegate = additionalDelegate;
        // A null prefix is treated as empty.
        this.prefix = TextUtils.emptyIfNull(prefix);
        this.serializer = serializer;
        this.byteStorage = byteStorage;
        this.asyncWrites = asyncWrites;
        asyncRunner = new AsyncRunner();
    }

    public static PropertyStore openCached(int cacheMaxEntries, File file) {
        StoreBase backingStore = StoreBase.fromCache(newWeightedCache(cacheMaxEntries));
        return openFileStore(backingStore, PropertySerializer.fileSerializer(), file, true);
    }

    public static PropertyStore open(File file) {
        StoreBase backingStore = StoreBase.fromMap(Maps.newHashMap());
        return openFileStore(backingStore, PropertySerializer.fileSerializer(), file, true);
    }

    /**
     * A store kept in a cache of the given weight and saved to the file.
     */
    public static PropertyStore open(int cacheMaxEntries, File file) {
        return openCached(cacheMaxEntries, file);
    }

    public static PropertyStore create(int cacheMaxEntries, File file) {
        return openCached(cacheMaxEntries, file);
    }

    /**
     * The store of the given name, kept in the application's folder.
     */
    public static PropertyStore open(String name) {
        return open(AppPaths.resolve(name + ".properties").toFile());
    }

    public static PropertyStore create(String name) {
        return open(name);
    }

    public static PropertyStore fromText(String propertyText) {
        StoreBase backingStore = StoreBase.fromMap(Maps.newHashMap());
        return openTextStore(backingStore, PropertySerializer.fileSerializer(), propertyText, true);
    }

    public static PropertyStore wrap(StoreBase additionalDelegate) {
        return new PropertyStore("", additionalDelegate);
    }

    public static PropertyStore openFileStore(StoreBase backingStore, PropertySerializer serializer,
        File file, boolean asyncWrites) {
        FileByteStorage byteStore = new FileByteStorage(file);

        PropertyStore store = new PropertyStore("", backingStore, serializer, byteStore, asyncWrites);

        // A missing or zero-length file is not read, so the store starts empty.
        if (file.exists() && file.length() != 0) {
            store.loadFromDisk();
        } else {
            Logger.debug("first time reading {0}: file does not exist or is empty", file);
        }
        return store;
    }

    public static PropertyStore openTextStore(StoreBase backingStore, PropertySerializer serializer,
        String propertyText, boolean asyncWrites) {
        BufferedByteStorage byteStore = new BufferedByteStorage(propertyText);
        PropertyStore store = new PropertyStore("", backingStore, serializer, byteStore, asyncWrites);
        // Unlike openFileStore, this always loads at once, from the storage built around the given
        // text.
        store.loadFromDisk();
        return store;
    }

    public static PropertyStore createDefault() {
        return new PropertyStore("", StoreBase.newStore());
    }

    /**
     * The limit counts the characters of keys plus values, as EntryLengthWeigher weighs them, not
     * the number of entries.
     */
    public static Cache newWeightedCache(int maxWeight) {
        return CacheBuilder.newBuilder()
            .maximumWeight(maxWeight)
            .weigher(new EntryLengthWeigher())
            .build();
    }

    @Override
    public Map toMap() {
        return delegate.toMap();
    }

    // Places the key under this store's prefix
    private String prefixKey(String key) {
        // With an empty prefix, key a becomes a backslash, then a, then a space, so every key this
        // store writes starts with a backslash and ends with a space.
        return prefix + "\\" + backslashPattern.matcher(key).replaceAll("\\\\") + " ";
    }

    public PropertyStore subStore(String key) {
        // The sub-store is given this store's backing store, and the prefixed key as its prefix.
        return new DelegatingStore(this, prefixKey(key), delegate);
    }

    @Override
    public void put(String key, String value) {
        delegate.put(prefixKey(key), value);
    }

    @Override
    public String get(String key) {
        return delegate.get(prefixKey(key));
    }

    @Override
    public void remove(String key) {
        delegate.remove(prefixKey(key));
    }

    @Override
    void clear() {
        // Clears the whole backing store, not only the keys under this prefix.
        delegate.clear();
    }

    public void persist() {
        saveToDisk();
    }

    public void save() {
        persist();
    }

    public void saveToDisk() {
        // Serializes a snapshot of the backing store into memory first and only then hands the
        // bytes to the storage; any failure is logged and not rethrown, so callers are not told
        // when a save fails.
        Runnable runnable = () -> {
            try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
                serializer.writeTo(delegate, stream);
                byteStorage.write(stream.toByteArray());
            } catch (Exception e) {
                Logger.error(e, "Failed to write managed property store to disk");
            }
        };
        // With asyncWrites the call may return before the bytes are written.
        if (asyncWrites) {
            asyncRunner.submit(runnable);
        } else {
            runnable.run();
        }
    }

    @SneakyThrows
    public void loadFromDisk() {
        // Holds the backing store's lock for the whole reload, so no locked operation sees it half
        // cleared; if reading or parsing fails, a warning is logged and the store keeps only what
        // was loaded before the error.
        delegate.runSynchronized((ThrowingRunnable) () -> {
            delegate.clear();

            try {
                byte[] propertiesAsBytes = byteStorage.read();
                try (ByteArrayInputStream stream = new ByteArrayInputStream(propertiesAsBytes)) {
                    serializer.readFrom(delegate, stream);
                }
            } catch (Exception e) {
                Logger.warn(e, "Cannot read managed property store from disk");
            }
        });
    }

    @Override
    public Object runSynchronized(ThrowingSupplier supplier) throws Throwable {
        // Locking goes to the backing store, so callers lock the same object as its own operations
        // do.
        return delegate.runSynchronized(supplier);
    }
}
