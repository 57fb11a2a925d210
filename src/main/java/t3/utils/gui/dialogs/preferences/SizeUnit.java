package t3.utils.gui.dialogs.preferences;

import java.util.Arrays;
import java.util.Optional;

/**
 * Units of the Collection History size limit, with the text shown for them in the preferences.
 */
public enum SizeUnit {
    /**
     * Binary multiples: MB is 1,048,576 bytes and GB is 1,073,741,824.
     */
    MB("MB", 1024L * 1024L),
    GB("GB", 1024L * 1024L * 1024L);

    /**
     * Both the text shown and the text stored in the settings. Changing it stops stored limits
     * from parsing.
     */
    private final String value;
    private final long bytes;

    SizeUnit(String value, long bytes) {
        this.value = value;
        this.bytes = bytes;
    }

    public String getValue() {
        return value;
    }

    long getBytes() {
        return bytes;
    }

    public static Optional<SizeUnit> fromString(String text) {
        // Ignores case. Null or unknown text gives an empty Optional.
        return Arrays.stream(values()).filter(unit -> unit.value.equalsIgnoreCase(text)).findFirst();
    }
}
