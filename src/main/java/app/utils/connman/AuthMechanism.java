package app.utils.connman;

/**
 * How a connection authenticates against MongoDB, with the driver's mechanism name.
 */
public enum AuthMechanism {
    /**
     * NONE has no driver name, so fromAuthString never matches it by name; it comes back only as
     * the DEFAULT fallback.
     */
    NONE("None", null),
    SHA256("SCRAM-SHA-256", "SCRAM-SHA-256"),
    SHA1("SCRAM-SHA-1", "SCRAM-SHA-1"),
    X509("X.509", "MONGODB-X509"),
    KERBEROS("Kerberos (GSSAPI)", "GSSAPI"),
    LDAP("LDAP (PLAIN)", "PLAIN"),
    MONGODB_AWS("AWS IAM", "MONGODB-AWS"),
    OIDC("OIDC", "MONGODB-OIDC");

    /** A new connection's mechanism. */
    public static final AuthMechanism DEFAULT = NONE;

    private final String displayName;
    private final String authString;

    AuthMechanism(final String displayName, final String authString) {
        this.displayName = displayName;
        this.authString = authString;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The display name, marked for the mechanisms that only MongoDB Enterprise servers offer. */
    public String getDisplayNameWithLicenseRestriction() {
        // Only KERBEROS and LDAP get the suffix, e.g. "LDAP (PLAIN) (Enterprise)"; the others
        // return the plain display name.
        return this == KERBEROS || this == LDAP ? displayName + " (Enterprise)" : displayName;
    }

    /** The mechanism's constant name (SHA256, X509...), as telemetry reports it. */
    public String getName() {
        return name();
    }

    /** The driver's mechanism name (authMechanism in a URI), null for NONE. */
    public String getAuthString() {
        return authString;
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    /** The mechanism with this driver name (ignoring case); DEFAULT for null or unknown names. */
    public static AuthMechanism fromAuthString(final String authString) {
        for (AuthMechanism m : values()) {
            // The null check skips NONE. equalsIgnoreCase(null) is false, so a null argument falls
            // through to DEFAULT. "scram-sha-1" matches SHA1.
            if (m.authString != null && m.authString.equalsIgnoreCase(authString)) {
                return m;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
