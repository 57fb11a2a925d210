/*
 * Reads typed policy values from one fixed key path in the Windows registry, using a new
 * RegistryReader for each hive in turn. Each public getter casts the query result to its own type,
 * and null means no hive had a usable value.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.WinReg;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class RegistryPolicy {
    private static final List hives = List.of(WinReg.HKEY_CURRENT_USER, WinReg.HKEY_LOCAL_MACHINE);
    private static final String policyPath = "SOFTWARE\\Policies\\3T\\Studio3T";

    public static String getString(String key) {
        return (String) query(reader -> reader.readString(policyPath, key));
    }

    public static String getJoinedString(String key) {
        return (String) query(reader -> reader.readJoinedStringArray(policyPath, key));
    }

    public static Boolean getBoolean(String key) {
        return (Boolean) query(reader -> reader.readBoolean(policyPath, key));
    }

    public static Integer getInt(String key) {
        return (Integer) query(reader -> reader.readInt(policyPath, key));
    }

    /**
     * The stream is lazy, so the local-machine hive is read only when the current-user read gives
     * null.
     */
    private static Object query(Function<RegistryReader, ?> function) {
        //We iterate on the hives and return the first non-null policy found (HKEY_CURRENT_USER takes priority)
        return hives.stream()
                .map(hk -> function.apply(new RegistryReader((WinReg.HKEY) hk)))
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
    }
}
