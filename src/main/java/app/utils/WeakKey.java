package app.utils;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * A weakly held map key of a {@link WeakKeyMap}: once the key is collected it is queued on the
 * map's queue. Two keys are equal when they hold equal objects; a collected key equals only
 * itself. The hash code is fixed when the key is made, so it stays the same after collection.
 */
class WeakKey extends WeakReference<Object> {

    private final int hash;

    WeakKey(WeakKeyMap owner, Object key) {
        super(key, owner.refQueue);
        // The hash is computed while the referent is alive. After collection, get() returns null
        // and the hash could not be derived again.
        this.hash = Objects.hashCode(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeakKey)) {
            return false;
        }
        Object mine = get();
        // A collected key has a null get(), so it matches only itself through the identity check
        // above and never matches a live key.
        return mine != null && mine.equals(((WeakKey) o).get());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
