package app.utils.gui;

/** Told when a field's value changed. */
@FunctionalInterface
public interface ChangeListener {

    /**
     * The call carries no value; listeners read the new one back themselves.
     */
    void changed();
}
