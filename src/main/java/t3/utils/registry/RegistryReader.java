/*
 * Reads typed values from a single registry hive through JNA's Advapi32Util and turns any failure
 * into null.
 */
package t3.utils.registry;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

class RegistryReader {
    private final WinReg.HKEY hkey;

    public RegistryReader(WinReg.HKEY hkey) {
        this.hkey = hkey;
    }

    //L'API Advapi32Util presuppone che le chiavi di registro esistano,
    //altrimenti lancia eccezioni che dobbiamo catturare perché
    //vogliamo restituire null quando la chiave non esiste.
    public String readString(String path, String key) {
        try {
            var result = Advapi32Util.registryGetStringValue(hkey, path, key);
            // A blank or whitespace-only string also counts as absent, so RegistryPolicy goes on
            // to the next hive.
            return result.trim().isEmpty() ? null : result;
        } catch (Exception ignored) {}
        return null;
    }

    public String readJoinedStringArray(String path, String key) {
        try {
            // The entries of a multi-string value are joined with no separator; for example, "a"
            // and "b" give "ab".
            String result = String.join("", Advapi32Util.registryGetStringArray(hkey, path, key));
            return result.trim().isEmpty() ? null : result;
        } catch (Exception ignored) {}
        return null;
    }

    public Boolean readBoolean(String path, String key) {
        try {
            // Any nonzero DWORD means true; for example, 2 gives true and 0 gives false.
            return Advapi32Util.registryGetIntValue(hkey, path, key) != 0;
        } catch (Exception ignored) {}
        return null;
    }

    public Integer readInt(String path, String key) {
        try {
            return Advapi32Util.registryGetIntValue(hkey, path, key);
        } catch (Exception ignored) {}
        return null;
    }

}
