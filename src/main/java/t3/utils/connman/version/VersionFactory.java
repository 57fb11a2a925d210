package t3.utils.connman.version;

/**
 * Creates versions of this application.
 */
public final class VersionFactory {

    /**
     * Holds only static factories; the private constructor prevents instances.
     */
    private VersionFactory() {
    }

    public static AppVersion of(final int major, final int minor, final int patch) {
        return AppVersion.of(major, minor, patch);
    }
}
