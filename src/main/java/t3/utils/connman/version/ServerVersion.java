package t3.utils.connman.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of a MongoDB server or tool (for example 4.4.1).
 */
public class ServerVersion extends Version {

    /**
     * Used with matches(), so the whole text must be the version; a leading v and surrounding
     * blanks are allowed.
     */
    private static final Pattern STRICT = Pattern.compile("^\\s*v?(\\d+)\\.(\\d+)(?:\\.(\\d+))?\\s*$");
    private static final Pattern LOOSE = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?");

    private ServerVersion(final int... parts) {
        super(parts);
    }

    public static ServerVersion of(final int major, final int minor) {
        return new ServerVersion(major, minor);
    }

    public static ServerVersion of(final int major, final int minor, final int patch) {
        return new ServerVersion(major, minor, patch);
    }

    /** Null parts count as 0. */
    public static ServerVersion of(final Integer major, final Integer minor, final Integer patch) {
        // Always three parts, so the string form is "x.y.z" even when patch is null.
        return new ServerVersion(major == null ? 0 : major, minor == null ? 0 : minor, patch == null ? 0 : patch);
    }

    public static ServerVersion ofMajorMinor(final int major, final int minor) {
        return of(major, minor);
    }

    /**
     * Parses the leading dotted numbers of the text; returns the fallback when the text holds none.
     */
    public static ServerVersion parse(final String text, final ServerVersion fallback) {
        try {
            // NumberFormatException is an IllegalArgumentException, so "4..1" or a part beyond int
            // range gives the fallback too, as does a leading v, which parseParts doesn't skip.
            return new ServerVersion(parseParts(text));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Finds the first x.y[.z] anywhere in the text (e.g. a tool's banner); null if none. */
    public static ServerVersion parseLoose(final String text) {
        return text == null ? null : match(LOOSE.matcher(text), false);
    }

    /** Accepts only a bare x.y[.z] (optionally with a leading v); null otherwise. */
    public static ServerVersion parseStrict(final String text) {
        return text == null ? null : match(STRICT.matcher(text), true);
    }

    private static ServerVersion match(final Matcher m, final boolean whole) {
        if (whole ? !m.matches() : !m.find()) {
            return null;
        }
        // Without a patch group the version keeps two parts and prints as "x.y".
        return m.group(3) == null
                ? of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)))
                : of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
    }
}
