package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * A field of a settings form: the type of its value, how the value is read from and written to
 * the model the form edits, and the label shown next to it.
 */
public class FieldSpec {

    private final Class<?> type;
    private final BiConsumer<Object, Object> setter;
    private final Function<Object, Object> getter;
    private final String label;
    private boolean disabled;

    /**
     * The casts let one spec hold accessors of any model class. A model or value of the wrong
     * class fails with ClassCastException when get or set runs, not here.
     */
    @SuppressWarnings("unchecked")
    public <M, T> FieldSpec(Class<T> type, BiConsumer<M, T> setter, Function<M, T> getter, String label) {
        this.type = type;
        this.setter = (BiConsumer<Object, Object>) setter;
        this.getter = (Function<Object, Object>) getter;
        this.label = label;
    }

    public Class<?> getType() {
        return type;
    }

    /** Whether the field is switched off in the form. */
    public boolean isDisabled() {
        return disabled;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The field's value in the model.
     */
    public Object get(Object model) {
        return getter.apply(model);
    }

    /**
     * Writes the value to the model.
     */
    public void set(Object model, Object value) {
        // The value is not checked against getType() before it is handed to the setter.
        setter.accept(model, value);
    }
}
