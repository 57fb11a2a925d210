/*
 * Identifies the macOS release by its product version, read either from a supplied string or from
 * the first line printed by sw_vers -productVersion. The version is parsed and compared against
 * each release's minimum from newest to oldest, and the first minimum met names the release. The
 * raw text is kept in one static field shared by all constants, so getVersionText reports the last
 * input that reached parsing, whichever constant it is called on.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import t3.utils.connman.version.KernelVersion;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public enum MacOsVersion implements OsVersion {
    SONOMA("Sonoma", KernelVersion.of(14, 0)),
    VENTURA("Ventura", KernelVersion.of(13, 0)),
    MONTEREY("Monterey", KernelVersion.of(12, 0)),
    BIGSUR("Big Sur", KernelVersion.of(10, 16)),
    CATALINA("Catalina", KernelVersion.of(10, 15)),
    MOJAVE("Mojave", KernelVersion.of(10, 14)),
    HIGH_SIERRA("High Sierra", KernelVersion.of(10, 13)),
    SIERRA("Sierra", KernelVersion.of(10, 12)),
    UNKNOWN("Unknown MacOS Version", null);

    private final KernelVersion minKernelVersion;
    private final String codeName;
    /**
     * Set only by fromOSVersionString for non-blank input. It is left unchanged by blank input or
     * a failed process run.
     */
    private static String versionText;

    MacOsVersion(String codeName, final KernelVersion minKernelVersion) {
        this.codeName = codeName;
        this.minKernelVersion = minKernelVersion;
    }

    /**
     * Get the MacOS version by running the `sw_vers -productVersion` process.
     *
     * @return code name of the used MacOS
     */
    public static MacOsVersion getVersionFromProcess() {
        try {
            List<String> lines = ProcessRunner.runCommand(List.of("sw_vers", "-productVersion"));
            // Only the first output line is used. Empty output or a failed run yields UNKNOWN
            // without touching versionText.
            if (!lines.isEmpty()) {
                return fromOSVersionString(lines.get(0));
            }
        } catch (InterruptedException | IOException e) {
            Logger.warn(e, "Cannot run command to get MacOS version");
        }

        return MacOsVersion.UNKNOWN;
    }

    public static MacOsVersion fromOSVersionString(final String versionText) {
        if (StringUtils.isBlank(versionText)) {
            Logger.warn("Blank os.version string");
            return MacOsVersion.UNKNOWN;
        }

        // Kept before parsing, so text that fails to parse is still reported by getVersionText.
        MacOsVersion.versionText = versionText;

        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(versionText);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionText);
            return MacOsVersion.UNKNOWN;
        }

        // Checked newest first so the first minimum met decides. The releases before Monterey
        // share major version 10 and are told apart by the minor number, and a version below every
        // minimum becomes UNKNOWN.
        if (kernelVersion.isAtLeast(MacOsVersion.SONOMA.minKernelVersion)) {
            return MacOsVersion.SONOMA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.VENTURA.minKernelVersion)) {
            return MacOsVersion.VENTURA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.MONTEREY.minKernelVersion)) {
            return MacOsVersion.MONTEREY;
        } else if (kernelVersion.isAtLeast(MacOsVersion.BIGSUR.minKernelVersion)) {
            return MacOsVersion.BIGSUR;
        } else if (kernelVersion.isAtLeast(MacOsVersion.CATALINA.minKernelVersion)) {
            return MacOsVersion.CATALINA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.MOJAVE.minKernelVersion)) {
            return MacOsVersion.MOJAVE;
        } else if (kernelVersion.isAtLeast(MacOsVersion.HIGH_SIERRA.minKernelVersion)) {
            return MacOsVersion.HIGH_SIERRA;
        } else if (kernelVersion.isAtLeast(MacOsVersion.SIERRA.minKernelVersion)) {
            return MacOsVersion.SIERRA;
        } else {
            return MacOsVersion.UNKNOWN;
        }
    }

    @Override
    public String getVersionName() {
        return codeName;
    }

    @Override
    public String getOSInfo() {
        // UNKNOWN's code name is already a full label, so no "MacOS " prefix is added.
        if (MacOsVersion.UNKNOWN.equals(this)) {
            return MacOsVersion.UNKNOWN.codeName;
        }
        return "MacOS " + codeName;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
