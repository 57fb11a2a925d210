/*
 * Maps a Linux host to a known Ubuntu release, either from a kernel version string or from the
 * description line printed by lsb_release. The kernel path compares the parsed version against
 * each release's minimum kernel from newest to oldest; the process path matches the release number
 * text. Both paths write the text they examined into one static field shared by all constants, so
 * getVersionText on any constant returns the text from the latest lookup that got that far.
 * Anything not recognised becomes UNKNOWN, which has no minimum kernel.
 */
package t3.utils.osversion;

import java.io.IOException;
import java.util.List;

import t3.utils.connman.version.KernelVersion;
import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

public enum LinuxVersion implements OsVersion {
    UBUNTU22_04("22.04", KernelVersion.of(5, 15)),
    UBUNTU20_04("20.04", KernelVersion.of(5, 4)),
    UBUNTU18_04("18.04", KernelVersion.of(4, 15)),
    UBUNTU16_04("16.04", KernelVersion.of(4, 4)),
    UNKNOWN("Unknown Linux Version", null);

    private final String version;
    private final KernelVersion minKernelVersion;
    private static final String UBUNTU = "Ubuntu";
    /**
     * Written by fromOSVersionString before parsing and by extractUbuntuVersionFromLine. It stays
     * null until one of them runs with usable input.
     */
    private static String versionText;

    LinuxVersion(String version, final KernelVersion minKernelVersion) {
        this.version = version;
        this.minKernelVersion = minKernelVersion;
    }

    public static LinuxVersion fromOSVersionString(final String versionText) {
        if (StringUtils.isBlank(versionText)) {
            Logger.warn("Blank os.version string");
            return LinuxVersion.UNKNOWN;
        }

        // Stored before parsing, so even unparseable text is kept for getVersionText.
        LinuxVersion.versionText = versionText;

        KernelVersion kernelVersion;
        try {
            kernelVersion = KernelVersion.parse(versionText);
        } catch (Exception e) {
            Logger.warn("Failed to extract kernel version: " + versionText);
            return LinuxVersion.UNKNOWN;
        }

        // Order matters: the highest threshold is checked first, so a kernel meeting several
        // minimums gets the newest release it qualifies for. UNKNOWN is reached when none is met.
        if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU22_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU22_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU20_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU20_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU18_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU18_04;
        } else if (kernelVersion.isAtLeast(LinuxVersion.UBUNTU16_04.minKernelVersion)) {
            return LinuxVersion.UBUNTU16_04;
        } else {
            return LinuxVersion.UNKNOWN;
        }
    }

    /**
     * Get the Linux Ubuntu version by running the `lsb_release -d` process
     * and reading the first output line that mentions Ubuntu.
     */
    public static LinuxVersion getVersionFromProcess() {
        try {
            // Runs lsb_release -d and keeps the first output line containing "Ubuntu". When no
            // line does, or the command cannot run, the result is UNKNOWN and versionText keeps
            // its earlier value.
            String ubuntuVersionLine = ProcessRunner.runCommand(List.of("lsb_release", "-d"))
                    .stream()
                    .filter(line -> line.contains(UBUNTU))
                    .findFirst()
                    .orElse(null);

            if (ubuntuVersionLine != null) {
                return extractUbuntuVersionFromLine(ubuntuVersionLine);
            }
        } catch (IOException | InterruptedException e) {
            Logger.warn(e, "Cannot run run command to get Ubuntu version");
        }

        return LinuxVersion.UNKNOWN;
    }

    private static LinuxVersion extractUbuntuVersionFromLine(final String ubuntuVersionLine) {
        Logger.debug("Ubuntu version: " + ubuntuVersionLine);
        // For a line "Description:\tUbuntu 20.04.6 LTS", the text after "Ubuntu" with leading
        // whitespace removed is "20.04.6 LTS". That starts with "20.04" and gives UBUNTU20_04,
        // while a release such as "22.10" matches no prefix and gives UNKNOWN.
        final String version = StringUtils.substringAfter(ubuntuVersionLine, UBUNTU).stripLeading();
        versionText = version;

        if (version.startsWith(LinuxVersion.UBUNTU22_04.version)) {
            return LinuxVersion.UBUNTU22_04;
        } else if (version.startsWith(LinuxVersion.UBUNTU20_04.version)) {
            return LinuxVersion.UBUNTU20_04;
        } else if (version.startsWith(LinuxVersion.UBUNTU18_04.version)) {
            return LinuxVersion.UBUNTU18_04;
        } else if (version.startsWith(LinuxVersion.UBUNTU16_04.version)) {
            return LinuxVersion.UBUNTU16_04;
        }

        Logger.debug("Unknown ubuntu version: " + version);
        return LinuxVersion.UNKNOWN;
    }

    @Override
    public String getVersionName() {
        return version;
    }

    @Override
    public String getOSInfo() {
        // UNKNOWN's version field already holds a full label, so it is returned without the
        // "Ubuntu " prefix.
        if (LinuxVersion.UNKNOWN.equals(this)) {
            return version;
        }
        return "Ubuntu " + version;
    }

    @Override
    public String getVersionText() {
        return versionText;
    }
}
