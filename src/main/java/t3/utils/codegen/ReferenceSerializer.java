package t3.utils.codegen;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;
import t3.utils.codec.write.value.ValueWriter;

/*********************************************************
 * Base class for value serializers that hand the actual
 * writing to a delegate writer.
 */
public abstract class ReferenceSerializer extends ValueSerializer {
    private ValueWriter delegate;
    final LanguageSerializers owner;

    /**
     * owner is package-visible for subclasses. writeValue hands value, buffer and mode to the
     * delegate unchanged.
     */
    public ReferenceSerializer(final LanguageSerializers owner, final ValueWriter delegate) {
        this.owner = owner;
        this.delegate = delegate;
    }

    protected void writeValue(final Object value, final StringBuilder sb,
                              final FormatMode mode) {
        delegate.write(value, sb, mode);
    }

    /** Writes a nested value through the delegate (the name the language serializers use). */
    protected void appendValue(final Object value, final StringBuilder sb, final FormatMode mode) {
        writeValue(value, sb, mode);
    }

    /** Same as {@link #appendValue}, under its other name. */
    protected void serializeValue(final Object value, final StringBuilder sb, final FormatMode mode) {
        writeValue(value, sb, mode);
    }
}
