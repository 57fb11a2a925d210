/*
 * Persists view states in a property file, keyed by query type and owner. Subclasses decide the
 * key, or that there is none, and how stored XML is parsed back. Reads and writes both go through
 * findKey, so an absent key makes getValue return null and setValue do nothing.
 */
package app.utils.docsview;

import java.io.File;
import java.util.Optional;

import app.utils.AppPaths;
import t3.utils.store.PropertyStore;

/**
 * Keeps view states in a {@link PropertyStore}.
 *
 */
public abstract class ViewStateStore {

    private final PropertyStore store;

    ViewStateStore(String fileName) {
        File file = AppPaths.resolve(fileName).toFile();
        store = openStore(file);
    }

    private static PropertyStore openStore(File file) {
        return PropertyStore.open(1024 * 1024, file);
    }

    /**
     * A missing key, a missing property or a null from parseValue each give null.
     */
    public ViewState getValue(QueryType queryType, Object ownerId) {
        return findKey(queryType, ownerId)
                .map(key -> store.getProperty(key, null))
                .map(this::parseValue)
                .orElse(null);
    }

    protected abstract Optional<String> findKey(QueryType queryType, Object ownerId);

    public void setValue(QueryType queryType, Object ownerId, ViewState state) {
        findKey(queryType, ownerId).ifPresent(key -> {
            // An empty state removes its entry instead of storing it. Either way the store is
            // saved right after each change.
            if (state.isEmpty())
                store.remove(key);
            else
                store.setProperty(key, state.toXml());
            store.save();
        });
    }

    protected abstract ViewState parseValue(String xml);
}
