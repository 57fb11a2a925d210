package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A field of a settings form: the type of its value, how the value is read from and written to
 * the model the form edits, and the label shown next to it.
 *
 * @param <M> the model the form edits
 * @param <T> the field's value type
 */
public class FieldSpec<M, T> {

    private final Class<T> type;
    private final BiConsumer<M, T> setter;
    private final Function<M, T> getter;
    private final String label;

    public FieldSpec(Class<T> type, BiConsumer<M, T> setter, Function<M, T> getter, String label) {
        this.type = type;
        this.setter = setter;
        this.getter = getter;
        this.label = label;
    }

    public Class<T> getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The field's value in the model.
     */
    public T get(M model) {
        return getter.apply(model);
    }

    /**
     * Writes the value to the model.
     */
    public void set(M model, T value) {
        setter.accept(model, value);
    }
}
