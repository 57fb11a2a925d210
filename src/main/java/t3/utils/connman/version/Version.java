package t3.utils.connman.version;

import java.util.Arrays;
import java.util.Objects;

/**
 * A dotted version number (major.minor.patch ...) that compares part by part; missing parts count
 * as zero, so 4.4 equals 4.4.0.
 */
public class Version implements Comparable<Version> {

    private final int[] parts;

    protected Version(final int... parts) {
        // Cloned so that later changes to the caller's array can't alter this version.
        this.parts = parts.clone();
    }

    /** The part at the index, or 0 when the version has fewer parts. */
    public int getPart(final int index) {
        return index < parts.length ? parts[index] : 0;
    }

    public int getMajor() {
        return getPart(0);
    }

    public int getMinor() {
        return getPart(1);
    }

    public int getPatch() {
        return getPart(2);
    }

    @Override
    public int compareTo(final Version other) {
        // Runs over the longer version, with getPart padding the shorter one with zeros: 4.4
        // against 4.4.0 gives 0, and 4.4 against 4.4.1 gives a negative result.
        final int n = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < n; i++) {
            final int c = Integer.compare(getPart(i), other.getPart(i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public boolean isAtLeast(final Version other) {
        return compareTo(other) >= 0;
    }

    public boolean isAtMost(final Version other) {
        return compareTo(other) <= 0;
    }

    public boolean isLowerThan(final Version other) {
        return compareTo(other) < 0;
    }

    public boolean isGreaterThan(final Version other) {
        return compareTo(other) > 0;
    }

    public boolean isAfter(final Version other) {
        return compareTo(other) > 0;
    }

    public boolean isBefore(final Version other) {
        return compareTo(other) < 0;
    }

    public boolean isAtLeastParts(final int major, final int minor, final int patch) {
        // A plain Version works here because compareTo looks only at parts, not at the class.
        return isAtLeast(new Version(major, minor, patch));
    }

    public boolean isNotOlderThan(final int major, final int minor, final int patch) {
        return isAtLeastParts(major, minor, patch);
    }

    /** Same version, missing parts counting as zero. */
    public boolean matches(final Version other) {
        // Unlike equals, this ignores the class, so a ServerVersion can match a plain Version with
        // the same parts.
        return other != null && compareTo(other) == 0;
    }

    /** The parts joined with dots, as given (4.4 stays "4.4"). */
    public String getVersionString() {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public String toVersionString() {
        return getVersionString();
    }

    /** Always major.minor.patch. */
    public String toFullString() {
        return getMajor() + "." + getMinor() + "." + getPatch();
    }

    /**
     * Reads the leading dotted numbers of the text ("4.4.1-rc0" gives 4.4.1).
     *
     * @throws IllegalArgumentException if the text starts with no number
     */
    protected static int[] parseParts(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("No version");
        }
        final String t = text.trim();
        int end = 0;
        // Stops at the first character that is neither a digit nor a dot, so "4.4.1-rc0" reads
        // "4.4.1". Trailing dots are cut next.
        while (end < t.length() && (Character.isDigit(t.charAt(end)) || t.charAt(end) == '.')) {
            end++;
        }
        final String numbers = t.substring(0, end).replaceAll("\\.+$", "");
        if (numbers.isEmpty()) {
            throw new IllegalArgumentException("Not a version: " + text);
        }
        // Empty pieces, as in "4..1" or ".5", make parseInt throw NumberFormatException.
        return Arrays.stream(numbers.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    @Override
    public boolean equals(final Object o) {
        // Versions of different classes are never equal, even with the same parts.
        return o instanceof Version && o.getClass() == getClass() && compareTo((Version) o) == 0;
    }

    @Override
    public int hashCode() {
        // Only three parts are hashed. This stays consistent with equals because missing parts
        // count as zero in both.
        return Objects.hash(getClass(), getMajor(), getMinor(), getPatch());
    }

    @Override
    public String toString() {
        return getVersionString();
    }
}
