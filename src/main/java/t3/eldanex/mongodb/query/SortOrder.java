package t3.eldanex.mongodb.query;

import com.google.common.base.Strings;

/**
 * Sort directions, each with a label meant for display.
 */
public enum SortOrder {
    ASCENDING("Ascending"),
    DESCENDING("Descending");

    private String sortOrder;

    SortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    /**
     * Matches on name() only. "DESCENDING" gives DESCENDING, but the label "Descending" gives
     * null, as do null and the empty string.
     */
    public static SortOrder fromString(String name) {
        if (Strings.isNullOrEmpty(name)) {
            return null;
        }

        for (SortOrder v : values()) {
            if (name.equals(v.name())) {
                return v;
            }
        }

        return null;
    }
}
