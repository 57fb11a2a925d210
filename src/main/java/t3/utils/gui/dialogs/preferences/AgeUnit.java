package t3.utils.gui.dialogs.preferences;

import java.util.Arrays;
import java.util.Optional;

/**
 * Units of the Collection History age limit, with the text shown for them in the preferences.
 */
public enum AgeUnit {
    DAY("Days"),
    MONTH("Months");

    /**
     * Both the text shown and the text stored in the settings. Changing it stops stored limits
     * from parsing.
     */
    private final String value;

    AgeUnit(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static Optional<AgeUnit> fromString(String text) {
        // Ignores case. Null or unknown text gives an empty Optional.
        return Arrays.stream(values()).filter(unit -> unit.value.equalsIgnoreCase(text)).findFirst();
    }
}
