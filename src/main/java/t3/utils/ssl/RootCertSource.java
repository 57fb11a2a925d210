package t3.utils.ssl;

public enum RootCertSource {
    // No certificate is checked
    ACCEPT_ANY("RootCACert:accept_any"),
    // A single certificate file
    FROM_FILE("RootCACert:from_file"),
    // A Java resource file
    FROM_RESOURCE("RootCACert:from_resource"),
    // Certificates provided by the operating system
    FROM_OS("RootCACert:from_os");

    public final static RootCertSource DEFAULT = FROM_OS;

    private final String serializationString;

    RootCertSource(String serializationString) {
        this.serializationString = serializationString;
    }

    @Override
    public String toString() {
        // The serialized form is returned, so toString and fromString round-trip each constant.
        return serializationString;
    }

    public static RootCertSource fromString(String value) {
        for (RootCertSource enumValue : values()) {
            if (enumValue.serializationString.equals(value)) {
                return enumValue;
            }
        }
        // Unknown, null or empty input never fails; it falls back to DEFAULT, which is the
        // operating system source.
        return DEFAULT;
    }
}
