package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Date;

/**
 * The format a unit writes its masked values in: with the type each value had, or as text.
 */
public enum MaskFormat {

    SAME_TYPE("Keep each value's type"),
    TEXT("Write masked values as text");

    private final String description;

    MaskFormat(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return The masked value as this format writes it; a value the method left as it was stays
     *         as it is
     */
    Object write(Object original, Object masked) {
        // SAME_TYPE never converts. The other format also leaves null, the untouched original
        // object and strings as they are.
        if (this == SAME_TYPE || masked == null || masked == original || masked instanceof String) {
            return masked;
        }
        // For example, a masked 42L becomes "42", and a Date becomes its UTC instant text.
        return masked instanceof Date ? ((Date) masked).toInstant().toString() : String.valueOf(masked);
    }

    @Override
    public String toString() {
        // Returns the description, so lists and combos show it instead of the constant name.
        return description;
    }
}
