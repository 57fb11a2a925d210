/*
 * Identifies the Windows release from a version string and the OS name. A name of "Windows 11"
 * decides on its own; otherwise the version string is parsed and matched against release versions
 * from Windows 10 down to Windows 7. The input text is stored in one static field shared by all
 * constants and returned by getVersionText.
 */
package t3.utils.osversion;

import t3.utils.connman.version.KernelVersion;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public enum WindowsVersion implements OsVersion {
    ELEVEN("11", KernelVersion.parse("10.0.22000")),
    TEN("10", KernelVersion.of(10, 0)),
    EIGHT_ONE("8.1", KernelVersion.of(6, 3)),
    EIGHT("8", KernelVersion.of(6, 2)),
    SEVEN("7", KernelVersion.of(6, 1)),
    UNKNOWN("Unknown Windows Version", null);

    private final KernelVersion releaseVersion;
    private final String version;
    private static String versionText;

    WindowsVersion(String version, final KernelVersion releaseVersion) {
        this.version = version;
        this.releaseVersion = releaseVersion;
    }

    public static WindowsVersion fromOSVersionString(final String versionText, final String osName) {
        if (StringUtils.isBlank(versionText)) {
            Logger.warn("Blank os.version string");
            return WindowsVersion.UNKNOWN;
        }

        // Stored before the name check and before parsing, so it is kept even when the result is
        // ELEVEN or parsing fails.
        WindowsVersion.versionText = versionText;

        // Windows 11 is recognised by the OS name rather than by the version string
        if (isWindows11(osName)) {
            return ELEVEN;
        }

        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(versionText);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionText);
            return WindowsVersion.UNKNOWN;
        }

        // Checked from the highest release version down, so the first one met wins. A version
        // below Windows 7's becomes UNKNOWN.
        if (kernelVersion.isAtLeast(WindowsVersion.TEN.releaseVersion)) {
            return WindowsVersion.TEN;
        } else if (kernelVersion.isAtLeast(WindowsVersion.EIGHT_ONE.releaseVersion)) {
            return WindowsVersion.EIGHT_ONE;
        } else if (kernelVersion.isAtLeast(WindowsVersion.EIGHT.releaseVersion)) {
            return WindowsVersion.EIGHT;
        } else if (kernelVersion.isAtLeast(WindowsVersion.SEVEN.releaseVersion)) {
            return WindowsVersion.SEVEN;
        } else {
            return WindowsVersion.UNKNOWN;
        }
    }

    /**
     * Only an exact, case-insensitive match of the whole name counts, so "windows 11" matches but
     * "Windows 11 Pro" does not. A blank name is logged and treated as not Windows 11.
     */
    private static boolean isWindows11(final String osName) {
        if (StringUtils.isBlank(osName)) {
            Logger.warn("Blank os.name string");
            return false;
        }

        return "Windows 11".equalsIgnoreCase(osName);
    }

    @Override
    public String getVersionName() {
        return version;
    }

    @Override
    public String getOSInfo() {
        // UNKNOWN's version field is already a full label, so the "Windows " prefix is skipped.
        if (WindowsVersion.UNKNOWN.equals(this)) {
            return WindowsVersion.UNKNOWN.version;
        }
        return "Windows " + version;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
