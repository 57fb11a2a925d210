package t3.utils.connman.version;

/**
 * Version of this application (year.release.patch, for example 2023.7.0).
 */
public class AppVersion extends Version {

    /**
     * The constructor is private, so versions are made only through of and fromString.
     */
    private AppVersion(final int... parts) {
        super(parts);
    }

    public static AppVersion of(final int major, final int minor, final int patch) {
        return new AppVersion(major, minor, patch);
    }

    /**
     * Parses "2023.7.0" (any suffix after the numbers is ignored).
     *
     * @throws IllegalArgumentException if the text holds no version
     */
    public static AppVersion fromString(final String text) {
        // The part count is whatever parseParts returns; it is not forced to three as of() does.
        return new AppVersion(parseParts(text));
    }
}
