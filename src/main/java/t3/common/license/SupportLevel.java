package t3.common.license;

/**
 * The support a legacy licence includes.
 */
public enum SupportLevel {
    UNDEFINED("Undefined"),
    COMPLIMENTARY("Complimentary"),
    PRIORITY("Priority");

    private final String description;

    SupportLevel(String description) {
        this.description = description;
    }

    /**
     * Returns the fixed display text, such as "Priority" for PRIORITY.
     */
    public String toDescriptionString() {
        return description;
    }
}
