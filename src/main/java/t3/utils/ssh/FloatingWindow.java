/*
 * The two SSH auth modes, each with a display label (getUserString) and a toString form that
 * fromString reads back.
 */
package t3.utils.ssh;

public enum FloatingWindow
{
    PASSWORD("Password"),
    PRIVATE_KEY("Private Key");

    private final String userString;

    FloatingWindow(String userString) {
        this.userString = userString;
    }

    @Override
    public String toString() {
        switch (this) {
            case PRIVATE_KEY:
                return "privateKey";
            case PASSWORD:
            default:
                return "password";
        }
    }

    public static FloatingWindow fromString(String mode) {
        // Matches ignoring case: "privateKey" or "PRIVATE_KEY" give PRIVATE_KEY; anything else,
        // even the label "Private Key", gives PASSWORD; null throws.
        switch (mode.toLowerCase()) {
            case "privatekey":
            case "private_key":
                return PRIVATE_KEY;
            case "password":
            default:
                return PASSWORD;
        }
    }

    public String getUserString() {
        return userString;
    }
}
