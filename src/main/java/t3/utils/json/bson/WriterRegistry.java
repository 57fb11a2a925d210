package t3.utils.json.bson;

import app.utils.FormatMode;
import t3.utils.codec.write.value.ValueWriter;

/**
 * A set of value writers that writes any value by handing it to the writer of its class.
 */
public interface WriterRegistry extends ValueWriter {

    /** The value written on one line, as for a log message. */
    default String describe(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb, FormatMode.NONE);
        return sb.toString();
    }

    /** The value written in the given mode. */
    default String toText(Object value, FormatMode mode) {
        StringBuilder sb = new StringBuilder();
        write(value, sb, mode);
        return sb.toString();
    }
}
