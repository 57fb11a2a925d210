/*
 * Reads values of the application's key under the current user's registry through JNA. Each reader
 * returns null off Windows, for a null key, on any read error, and readString also for blank text;
 * readBoolean turns integer values into booleans with any non-zero meaning true.
 */
package t3.utils.policy;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import app.utils.OperatingSystem;

public class WindowsRegistry {
    protected static final WinReg.HKEY rootKey = WinReg.HKEY_CURRENT_USER;
    protected static final String basePath = "Software\\3T\\Studio 3T";

    public static String readString(String key) {
        if ((key == null) || (!OperatingSystem.isWindows())) return null;

        try {
            String value = Advapi32Util.registryGetStringValue(rootKey, basePath, key);
            // A value of only whitespace is treated as absent.
            if (value.trim().isEmpty()) return null;
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    public static Boolean readBoolean(String key) {
        if ((key == null) || (!OperatingSystem.isWindows())) return null;

        try {
            int value = Advapi32Util.registryGetIntValue(rootKey, basePath, key);
            // For example 1 or 2 gives true and 0 gives false; a missing or non-integer value
            // throws and ends as null.
            return value != 0;
        } catch (Exception e) {
            return null;
        }
    }
}
