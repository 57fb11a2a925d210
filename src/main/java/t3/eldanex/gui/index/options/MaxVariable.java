package t3.eldanex.gui.index.options;

/**
 * Allowed collation maxVariable values: which characters are ignorable when alternate is
 * shifted, each with the text shown to the user and the value stored.
 */
public enum MaxVariable {
    PUNCT("punct - Both whitespace and punctuation are ignorable.", "punct"),
    SPACE("space - Only whitespace is ignorable.", "space");

    private final String description;
    private final String value;

    MaxVariable(String description, String value) {
        this.description = description;
        this.value = value;
    }

    public static boolean hasMaxVariable(String value) {
        for (MaxVariable maxVariable : values()) {
            // This is an exact, case-sensitive match on the stored value, so "PUNCT" and null are
            // rejected.
            if (maxVariable.value.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getMaxVariableErrorMessage() {
        StringBuilder message = new StringBuilder()
            .append("The value of \"").append(CollationValidator.MAX_VARIABLE_KEY).append("\" must be 'String'.")
            .append("\n\nPlease choose a valid value from the following:\n");
        for (MaxVariable maxVariable : values()) {
            message.append(maxVariable.description).append("\n");
        }
        return message.toString();
    }
}
