/*
 * Names where a shell executable comes from, each origin carrying the lowercase key that stands
 * for it in stored shell settings.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import java.util.Objects;

public enum LibraryOrigin {
    BUNDLED("bundled"),
    ON_PATH("on_path"),
    USER_SPECIFIED("user_specified")
    ;


    private final String propertiesKey;

    LibraryOrigin(String propertiesKey) {
        this.propertiesKey = Objects.requireNonNull(propertiesKey);
    }

    public String getPropertiesKey() {
        return this.propertiesKey;
    }

    /**
     * Exact, case-sensitive match on the key; null, empty or unknown input returns null, e.g.
     * "BUNDLED" gives null while "bundled" gives BUNDLED.
     */
    public static LibraryOrigin fromPropertiesKey(String s) {
        if (!Strings.isNullOrEmpty(s)) {
            for (LibraryOrigin l : LibraryOrigin.values()) {
                if (l.propertiesKey.equals(s)) {
                    return l;
                }
            }
        }

        return null;
    }

}
