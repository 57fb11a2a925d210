package utils.sqlexport.mongomappings;

/**
 * Whether an export drops the tables it is about to create before creating them, and if so
 * whether the drop cascades to the tables that reference them.
 */
public enum DropMode {
    /**
     * Descriptions are what fromDescription matches, so each must stay distinct and a change must
     * also be made wherever a stored description is read back.
     */
    NO_DROP("Do not drop tables"),
    DROP("Drop tables"),
    DROP_CASCADE("Drop tables (cascade)");

    private final String description;

    DropMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return The mode with the given description
     * @throws IllegalArgumentException when no mode has it
     */
    public static DropMode fromDescription(String description) {
        for (DropMode mode : values()) {
            if (mode.description.equals(description)) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown drop table method: " + description);
    }
}
