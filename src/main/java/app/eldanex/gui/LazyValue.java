/*
 * Holds an Optional operation that is filled only when load is called. get and isLoaded report the
 * current state and never call the supplier.
 */
package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.operations.Operation;

public class LazyValue {
    private volatile boolean loaded = false;
    private Optional<Operation> value;
    private final Supplier<Operation> supplier;

    public LazyValue(Supplier<Operation> supplier) {
        this.value = Optional.empty();
        this.supplier = supplier;
    }

    public Optional<Operation> load() {
        // Every call runs the supplier again and replaces the stored value. A null result is
        // stored as an empty Optional.
        this.value = Optional.ofNullable(this.supplier.get());
        this.loaded = true;
        return this.value;
    }

    public Optional<Operation> get() {
        // Returns an empty Optional until load has run.
        return this.value;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * load on this instance yields an empty Optional, yet isLoaded then reports true.
     */
    public static LazyValue empty() {
        return new LazyValue(() -> {
            return null;
        });
    }
}
