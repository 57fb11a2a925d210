/*
 * Adapts a ThrowingRunnable to a ThrowingSupplier: get runs the action and returns null, so a void
 * action can be passed where a supplier is expected.
 */
package t3.utils.store;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

class VoidCallable implements ThrowingSupplier {
    final ThrowingRunnable action;
    final StoreBase store;

    VoidCallable(StoreBase store, ThrowingRunnable action) {
        this.store = store;
        this.action = action;
    }

    public Void call() throws Throwable {
        this.action.run();
        return null;
    }

    @Override
    public Object get() throws Throwable {
        return this.call();
    }
}
