/*
 * Static entry points that choose and build shell configurations: from saved settings, from a
 * stored description string, or by preferring the bundled shell over one found on the search path.
 * Bundled configurations are shared through a cache keyed by version, so repeated requests can
 * return the same BundledShell instance. parseShell reads strings in the
 * "type:origin:version|path" form and maps origins and versions onto the configurations this
 * package offers.
 */
package t3.utils.shell;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.utils.OperatingSystem;
import t3.utils.store.AppSettings;

public class ShellResolver {

    // private constructor, only static members
    private ShellResolver() {
    }

    /**
     * Groups are type, origin key, version property (possibly empty) and path, e.g.
     * "mongo:user_specified:|/opt/bin/mongo" gives origin "user_specified", empty version and path
     * "/opt/bin/mongo".
     */
    private static final Pattern SHELL_PATTERN = Pattern.compile("^([^:]+):([^:]+):([^|]*)\\|(.*)$");
    /**
     * Keyed by the version actually used to build the shell, which may differ from the version a
     * caller asked for.
     */
    private static final Map cache = new HashMap<ShellVersion, BundledShell>();

    public static ShellConfig createOnPath() {
        return new OnPathShell();
    }

    public static ShellConfig getDefaultBundled() {
        return bundledFor(null);
    }

    /**
     * Returns false only for DEFAULT (VSH) and V50.
     */
    public static boolean isUsableVersion(ShellVersion version) {
        return !version.equals(ShellVersion.DEFAULT) && !version.equals(ShellVersion.V50);
    }

    public static ShellConfig bundledFor(ShellVersion version) {
        BundledShell bundled = (BundledShell) cache.get(version);
        if (bundled == null) {
            // On a cache miss, null and every version except DEFAULT and V50 are replaced by the
            // configured default, e.g. V44 becomes the setting's version while VSH and V50 are
            // kept.
            ShellVersion v = version;
            // versions other than the bundled ones fall back to the configured default
            if (v == null || isUsableVersion(v)) {
                v = AppSettings.getInstance().getDefaultShellVersion();
            }

            bundled = new BundledShell(v);
            cache.put(v, bundled);
        }
        return bundled;
    }

    public static ShellConfig userSpecified(String path) {
        return new UserSpecifiedShell(path);
    }

    /**
     * Gets the default mongo shell for the current runtime
     */
    public static ShellConfig getDefault() {
        return resolveShell();
    }

    private static String getJavaLibDir() {
        String val = System.getProperty("java.library.path");
        if (val != null) {
            // Entries are split on ':' and the first one ending in "/Contents/Java" is taken, or
            // null if none matches.
            val = Arrays.stream(val.split(":"))
                    .filter(l -> l.endsWith("/Contents/Java"))
                    .findFirst()
                    .orElse(null);
        }
        return val;
    }

    public static Optional getMacBundlePath() {
        if (OperatingSystem.isMac()) {
            // A path is returned only on macOS when neither machine property is set and the
            // library path holds a non-blank bundle entry; otherwise the result is empty.
            boolean isMacBundle = System.getProperty("T3Machine") != null || System.getProperty("3TMachine") != null;
            if (!isMacBundle) {
                String path = getJavaLibDir();
                if (!Strings.nullToEmpty(path).trim().isEmpty()) {
                    return Optional.of(path);
                }
            }
        }

        return Optional.empty();
    }


    /**
     * Gets a value indicating whether the bundled version is available
     */
    public static boolean isBundledAvailable() {
        return getDefaultBundled().isAvailable();
    }

    /**
     * Gets the 'best' version of the shell available, using bundled versions if available.
     */
    public static ShellConfig getBestAvailable() {
        if (isBundledAvailable()) {
            return getDefaultBundled();
        }

        return createOnPath();
    }

    /**
     * Returns the active shell
     */
    public static ShellConfig resolveShell() {
        // A configured shell is returned without checking availability; the fallbacks apply only
        // when nothing is configured.
        ShellConfig shell = AppSettings.getInstance().getConfiguredShell();

        if (shell == null) {
            // fallback to default bundled
            shell = getDefaultBundled();

            // fallback to system 'on path'
            if (!shell.isAvailable()) {
                shell = createOnPath();
            }
        }

        return shell;
    }

    public static ShellConfig parseShell(String value, boolean withVersion) {
        if (Strings.isNullOrEmpty(value)) {
            return null;
        }

        Matcher m = SHELL_PATTERN.matcher(value);

        // Unknown origin keys count as BUNDLED, and BUNDLED drops to ON_PATH when no bundled shell
        // exists. E.g. "mongo:bundled:version 4.4|" with withVersion true parses to V44, which is
        // neither V50 nor VSH, so it becomes DEFAULT and bundledFor returns the VSH shell.
        if (m.find()) {
            LibraryOrigin origin = LibraryOrigin.fromPropertiesKey(m.group(2));
            if (origin == null) {
                origin = LibraryOrigin.BUNDLED;
            }

            if (origin == LibraryOrigin.BUNDLED && !isBundledAvailable()) {
                origin = LibraryOrigin.ON_PATH;
            }

            ShellVersion version = AppSettings.getInstance().getDefaultShellVersion();

            if (withVersion) {
                version = ShellVersion.fromPropertyString(m.group(3));
            }

            if (origin == LibraryOrigin.BUNDLED
                    && version != ShellVersion.V50
                    && version != ShellVersion.VSH) {
                version = ShellVersion.DEFAULT;
            }

            String path = m.group(4);
            switch (origin) {
                case BUNDLED:
                    return bundledFor(version);
                case USER_SPECIFIED:
                    return userSpecified(path);
                case ON_PATH:
                default:
                    return createOnPath();
            }
        }

        return null;
    }
}
