package t3.eldanex.gui.index.options;

/**
 * Allowed collation strength values: the level of comparison, each with the text shown to the
 * user.
 */
public enum Strength {
    PRIMARY(1, "1 - Primary: base characters only"),
    SECONDARY(2, "2 - Secondary: base characters and diacritics"),
    TERTIARY(3, "3 - Tertiary: base characters, diacritics and case"),
    QUATERNARY(4, "4 - Quaternary: also punctuation, when alternate is shifted"),
    IDENTICAL(5, "5 - Identical: code points as a tie breaker");

    private final int value;
    private final String description;

    Strength(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public static boolean hasStrength(Integer value) {
        for (Strength strength : values()) {
            // The null check comes first because comparing an int with a null Integer would unbox
            // it and throw. Only 1 to 5 match, so 0 or 6 fail.
            if (value != null && strength.value == value) {
                return true;
            }
        }
        return false;
    }

    public static String getStrengthErrorMessage() {
        StringBuilder message = new StringBuilder()
            .append("The value of \"").append(CollationValidator.STRENGTH_KEY).append("\" must be 'Integer'.")
            .append("\n\nPlease choose a valid value from the following:\n");
        for (Strength strength : values()) {
            message.append(strength.description).append("\n");
        }
        return message.toString();
    }
}
