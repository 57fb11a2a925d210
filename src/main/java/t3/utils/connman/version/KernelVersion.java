package t3.utils.connman.version;

/**
 * Version of an operating system kernel (for example 10.0.22000 or 5.15).
 */
public class KernelVersion extends Version {

    /**
     * The constructor is private, so versions are made only through of and parse.
     */
    private KernelVersion(final int... parts) {
        super(parts);
    }

    /**
     * This always makes a two-part version; parse is not held to two parts.
     */
    public static KernelVersion of(final int major, final int minor) {
        return new KernelVersion(major, minor);
    }

    /**
     * Parses the leading dotted numbers ("5.15.0-91-generic" gives 5.15.0).
     *
     * @throws IllegalArgumentException if the text starts with no number
     */
    public static KernelVersion parse(final String text) {
        return new KernelVersion(parseParts(text));
    }
}
