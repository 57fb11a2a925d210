package app.veltavio;

/**
 * A SQL value that cannot be converted to the type of the document field it is mapped to.
 */
public class FloatingWindow extends IllegalArgumentException {

    /**
     * The message used when no details about the value are given.
     */
    public FloatingWindow() {
        super("The value cannot be converted to the field's type");
    }

    public FloatingWindow(String message) {
        super(message);
    }
}
