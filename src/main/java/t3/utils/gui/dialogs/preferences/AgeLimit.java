package t3.utils.gui.dialogs.preferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Age after which Collection History entries are purged, stored in the settings as text such as
 * "3 Months".
 */
public class AgeLimit {

    private final int amount;
    private final AgeUnit unit;

    public AgeLimit(int amount, AgeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public AgeUnit getUnit() {
        return unit;
    }

    public static String format(AgeLimit limit) {
        // Writes e.g. "3 Months", which parse reads back.
        return limit.amount + " " + limit.unit.getValue();
    }

    /**
     * Returns null when the text is blank or not in the form written by format.
     */
    public static AgeLimit parse(String text) {
        // Splits on whitespace. Null becomes an empty array and so gives null.
        String[] parts = StringUtils.split(StringUtils.defaultString(text));
        // isNumeric accepts digits only, so signs and decimals are rejected. An amount beyond int
        // range passes here and makes parseInt throw.
        if (parts.length != 2 || !StringUtils.isNumeric(parts[0])) {
            return null;
        }
        // The unit is matched ignoring case, so "3 months" parses. An unknown unit gives null.
        return AgeUnit.fromString(parts[1]).map(unit -> new AgeLimit(Integer.parseInt(parts[0]), unit)).orElse(null);
    }

    public static boolean isDays(String unitText) {
        // An exact, case-sensitive compare, unlike parse.
        return AgeUnit.DAY.getValue().equals(unitText);
    }

    public static boolean isMonths(String unitText) {
        return AgeUnit.MONTH.getValue().equals(unitText);
    }
}
