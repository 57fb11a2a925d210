package app.veltavio;

/**
 * A SQL value that cannot be converted to the type of the document field it is mapped to.
 */
public class ValueConversionException extends IllegalArgumentException {

    public ValueConversionException() {
        super("The value cannot be converted to the field's type");
    }

    public ValueConversionException(String message) {
        super(message);
    }
}
