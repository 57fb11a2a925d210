/*
 * Read preference modes, each with a display name and a URI form.
 */
package app.utils.connman;

public enum ReadPreference {
    PRIMARY("Primary"),
    PRIMARY_PREFERRED("Primary Preferred", "primaryPreferred"),
    SECONDARY("Secondary"),
    SECONDARY_PREFERRED("Secondary Preferred", "secondaryPreferred"),
    NEAREST("Nearest");

    public final static ReadPreference DEFAULT = ReadPreference.PRIMARY;

    private final String name;
    private final String uriString;

    ReadPreference(String name, String uriString) {
        this.name = name;
        this.uriString = uriString;
    }

    ReadPreference(String name) {
        // Single-name constants use the lower-cased name as the URI form, so "Nearest" becomes
        // "nearest".
        this(name, name.toLowerCase());
    }

    /**
     * Either form matches, ignoring case, so "SECONDARYPREFERRED" gives SECONDARY_PREFERRED;
     * unmatched or null input falls back to PRIMARY.
     */
    static public ReadPreference fromString(String str) {

        for (ReadPreference mode : ReadPreference.values()) {
            if (mode.name.equalsIgnoreCase(str) || mode.uriString.equalsIgnoreCase(str)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    public String toUriString() {
        return this.uriString;
    }

    public String toString() {
        return this.name;
    }

}
