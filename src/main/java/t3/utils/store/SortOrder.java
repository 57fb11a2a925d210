/*
 * Names the two ends of a set to take entries from, each with a sort sign of 1 or -1 and two text
 * forms: a menu label from toString and a short code from encode.
 */
package t3.utils.store;

import java.util.Arrays;

public enum SortOrder {
    FIRST_ENTRIES(1), LAST_ENTRIES(-1);

    private SortOrder(int sort) {
        this.sort = sort;
    }

    private int sort;

    @Override
    public String toString() {
        if (this == FIRST_ENTRIES) {
            return "First documents of the set";
        }
        if (this == LAST_ENTRIES) {
            return "Last documents of the set";
        }
        return super.toString();
    }

    /**
     * Text that is unknown or null falls back to LAST_ENTRIES.
     */
    public static SortOrder fromString(String menuText) {
        return Arrays.stream(SortOrder.values())
            .filter(p -> p.toString().equals(menuText))
            .findFirst()
            .orElse(LAST_ENTRIES);
    }

    public String encode() {
        if (this == FIRST_ENTRIES) {
            return "First";
        }
        if (this == LAST_ENTRIES) {
            return "Last";
        }
        return "";
    }

    /**
     * Compares each code with equals, so a null value, a value that does not match, or the same
     * code in different case gives LAST_ENTRIES.
     */
    public static SortOrder decode(Object attributeValue) {
        return Arrays.stream(SortOrder.values())
            .filter(p -> p.encode().equals(attributeValue))
            .findFirst()
            .orElse(LAST_ENTRIES);
    }

    public int getSort() {
        return sort;
    }
}
