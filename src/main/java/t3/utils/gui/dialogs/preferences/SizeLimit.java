package t3.utils.gui.dialogs.preferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Largest size the Collection History folder may reach before the oldest entries are purged,
 * stored in the settings as text such as "500 MB".
 */
public class SizeLimit {

    private final long amount;
    private final SizeUnit unit;

    public SizeLimit(long amount, SizeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long getAmount() {
        return amount;
    }

    public SizeUnit getUnit() {
        return unit;
    }

    public long toBytes() {
        // Example: 500 MB is 500 × 1,048,576 = 524,288,000 bytes.
        return amount * unit.getBytes();
    }

    public static String format(SizeLimit limit) {
        // Writes e.g. "500 MB", which parse reads back.
        return limit.amount + " " + limit.unit.getValue();
    }

    /**
     * Returns null when the text is blank or not in the form written by format.
     */
    public static SizeLimit parse(String text) {
        String[] parts = StringUtils.split(StringUtils.defaultString(text));
        // Digits only, so signs and decimals fail. An amount beyond long range passes here and
        // makes parseLong throw.
        if (parts.length != 2 || !StringUtils.isNumeric(parts[0])) {
            return null;
        }
        // The unit is matched ignoring case, so "2 gb" parses. An unknown unit gives null.
        return SizeUnit.fromString(parts[1]).map(unit -> new SizeLimit(Long.parseLong(parts[0]), unit)).orElse(null);
    }

    public static boolean isMegabytes(String unitText) {
        // An exact, case-sensitive compare, unlike parse.
        return SizeUnit.MB.getValue().equals(unitText);
    }

    public static boolean isGigabytes(String unitText) {
        return SizeUnit.GB.getValue().equals(unitText);
    }
}
