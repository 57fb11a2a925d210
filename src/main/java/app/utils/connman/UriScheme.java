/*
 * Connection URI schemes, each holding the lower-case text that toString returns.
 */
package app.utils.connman;

public enum UriScheme {
    STANDARD("standard"),
    SRV("srv");

    public static UriScheme DEFAULT = STANDARD;
    private final String name;

    UriScheme(String name) {
        this.name = name;
    }

    public static UriScheme fromString(String str) {
        // Lower-casing first lets "SRV" or "Srv" match SRV. Unknown text falls back to DEFAULT,
        // and null input throws NullPointerException here.
        str = str.toLowerCase();

        for (UriScheme scheme : values()){
            if (scheme.toString().equals(str)){
                return scheme;
            }
        }

        return DEFAULT;
    }

    public String toString() {
        return this.name;
    }

    public boolean isStandard(){
        return STANDARD == this;
    }

    public boolean isSRV(){
        return SRV == this;
    }
}
