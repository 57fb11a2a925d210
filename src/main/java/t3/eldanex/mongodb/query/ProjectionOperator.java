package t3.eldanex.mongodb.query;

import com.google.common.base.Strings;

/**
 * Projection kinds, each with a label meant for display.
 */
public enum ProjectionOperator {
    INCLUDE("include"),
    EXCLUDE("exclude"),
    SLICE("slice"),
    CUSTOM("(custom)");

    private String displayString;

    ProjectionOperator(String displayString) {
        this.displayString = displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Matches the constant name exactly and with case. For example, "SLICE" gives SLICE, but
     * "slice" or "(custom)" gives null, as do null and the empty string.
     */
    public static ProjectionOperator fromString(String name) {
        if (Strings.isNullOrEmpty(name)) {
            return null;
        }

        for (ProjectionOperator v : values()) {
            if (name.equals(v.name())) {
                return v;
            }
        }

        return null;
    }
}
