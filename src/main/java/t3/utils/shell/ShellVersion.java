/*
 * Lists the shell versions a user can pick, each with a label used for folders, a version string
 * for display and a property string for stored settings; the parsing helpers map stored text back
 * to a constant, falling back to AUTO or DEFAULT.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import org.pmw.tinylog.Logger;

public enum ShellVersion {
    AUTO("Autodetect version", "Auto-detect", "AUTO"),
    VSH("sh-2.4.2", "2.4.2"),
    V50("5.0.x", "version 5.0"),
    V44("4.4.x", "version 4.4"),
    V42("4.2.x", "version 4.2"),
    V40("4.0.x", "version 4.0"),
    V36("3.6.x", "version 3.6"),
    ;

    public static final ShellVersion DEFAULT = VSH;

    private final String userString;
    private final String versionString;
    private final String propertyString;

    ShellVersion(String user, String full) {
        this(user, full, full);
    }

    ShellVersion(String user, String version, String property) {
        this.userString = user;
        this.versionString = version;
        this.propertyString = property;
    }

    /**
     * Only VSH, whose user string starts with "sh", counts as the newer shell; AUTO and the
     * numbered versions are legacy.
     */
    public boolean isLegacyShell() {
        return !userString.startsWith("sh");
    }

    public String getUserString() {
        return this.userString;
    }

    public String getVersionString() {
        return this.versionString;
    }

    public String getPropertyString() {
        return this.propertyString;
    }

    /**
     * Matches constant names, e.g. "V44" gives V44 while "4.4.x" is logged and gives DEFAULT; val
     * must not be null, since valueOf then throws NullPointerException.
     */
    public static ShellVersion getFromValueOrDefault(String val) {
        try {
            return ShellVersion.valueOf(val);
        }
        catch (IllegalArgumentException e) {
            Logger.info("Unknown shell version '" + val + "'. Using default bundled shell version");
        }

        return DEFAULT;
    }

    /**
     * Prefix match in declaration order, so "version 4.2.1" gives V42 and "2.4.2" gives VSH; empty
     * or unmatched input gives AUTO.
     */
    public static ShellVersion fromPropertyString(String val) {
        if (Strings.isNullOrEmpty(val)) {
            return ShellVersion.AUTO;
        }

        for (ShellVersion v : ShellVersion.values()) {
            if (v != ShellVersion.AUTO && val.startsWith(v.getPropertyString())) {
                return v;
            }
        }

        return ShellVersion.AUTO;
    }

    public static ShellVersion fromUserString(String userString) {
        if (Strings.isNullOrEmpty(userString)) {
            return ShellVersion.AUTO;
        }

        for (ShellVersion v : ShellVersion.values()) {
            if (v.getUserString().equals(userString)) {
                return v;
            }
        }

        return ShellVersion.AUTO;
    }

}
