package t3.utils.codec.write.value;

import app.utils.FormatMode;

/**
 * Writes one value as text into a buffer, in the given mode.
 */
public interface ValueWriter {

    /**
     * Output is appended to sb; nothing is returned.
     */
    void write(Object value, StringBuilder sb, FormatMode mode);
}
