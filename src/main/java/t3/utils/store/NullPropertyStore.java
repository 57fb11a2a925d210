/*
 * Discards every write and reads every key as an empty string, so the store always stays empty;
 * runSynchronized just calls the supplier without any lock.
 */
package t3.utils.store;

import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingSupplier;

class NullPropertyStore extends StoreBase {

    @Override
    public void put(String key, String value) {
    }

    @Override
    public String get(String key) {
        return "";
    }

    @Override
    public void remove(String key) {
    }

    @Override
    void clear() {
    }

    @Override
    public Map toMap() {
        return Maps.newHashMap();
    }

    @Override
    public Object runSynchronized(ThrowingSupplier supplier) throws Throwable {
        return supplier.get();
    }
}
