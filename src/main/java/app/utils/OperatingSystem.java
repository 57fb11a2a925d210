/*
 * Detects the operating system family and version once and caches both in static fields. get()
 * classifies the lowercased os.name property and then works out the version, logging the result.
 * Every family helper goes through get(), so the first such call triggers detection. getFullName,
 * getVersion and the version checks read the cached fields directly, so they give null or false
 * until get() has run.
 */
package app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.pmw.tinylog.Logger;

import t3.utils.osversion.LinuxVersion;
import t3.utils.osversion.MacOsVersion;
import t3.utils.osversion.OsVersion;
import t3.utils.osversion.WindowsVersion;

public enum OperatingSystem {

  WINDOWS,
  MAC,
  LINUX,
  OTHER;

  private static String osFullName;

  private static OperatingSystem operatingSystem;

  private static OsVersion osVersion;

  public static OperatingSystem get() {
    if (operatingSystem == null) {
      // When os.name is unset, the fallback "generic" matches no test and the system is classed as
      // OTHER.
      osFullName = System.getProperty("os.name", "generic").toLowerCase();

      // Mac is tested before Windows because "darwin" contains "win". In the other order, a darwin
      // name would be classed as WINDOWS.
      if (osFullName.contains("mac") || osFullName.contains("darwin")) {
        operatingSystem = MAC;
      }
      else if (osFullName.contains("win")) {
        operatingSystem = WINDOWS;
      }
      else if (osFullName.contains("nux")) {
        operatingSystem = LINUX;
      }
      else {
        operatingSystem = OTHER;
      }

      // Detection runs only on the first call, because operatingSystem is non-null after it.
      determineOSVersion();
    }

    return operatingSystem;
  }

  public static boolean isArmMacOs() {
    return OperatingSystem.isMac() && System.getProperty("os.arch").equals("aarch64");
  }

  public OsVersion getVersion() {
    return osVersion;
  }

  public static boolean isWindows() {
    return WINDOWS.equals(get());
  }

  public static boolean isMac() {
    return MAC.equals(get());
  }

  public static boolean isAarch64() {
    return System.getProperty("os.arch").equals("aarch64");
  }

  public static boolean isLinux() {
    return LINUX.equals(get());
  }

  public static boolean isOther() {
    return OTHER.equals(get());
  }

  public static String getFullName() {
    return osFullName;
  }

  public static String getComputerName() {
    return System.getenv(isWindows() ? "COMPUTERNAME" : "HOSTNAME");
  }

  private static void determineOSVersion() {
    String sVersion = System.getProperty("os.version");
    // Linux and Mac first ask an external process for the version, and they parse os.version only
    // when that yields UNKNOWN. Windows parses os.version together with the full name.
    if (LINUX.equals(operatingSystem)) {
      osVersion = LinuxVersion.getVersionFromProcess();
      if (LinuxVersion.UNKNOWN.equals(osVersion)) {
        osVersion = LinuxVersion.fromOSVersionString(sVersion);
      }
    }
    else if (MAC.equals(operatingSystem)) {
      osVersion = MacOsVersion.getVersionFromProcess();
      if (MacOsVersion.UNKNOWN.equals(osVersion)) {
        osVersion = MacOsVersion.fromOSVersionString(sVersion);
      }
    }
    else if (WINDOWS.equals(operatingSystem)) {
      osVersion = WindowsVersion.fromOSVersionString(sVersion, osFullName);
    }
    else {
      // For OTHER, osVersion stays null, and getOSInfoText reports it as unknown.
      Logger.warn("OS name is not known. OS Version is : " + sVersion);
    }
    // getOSInfoText calls get() again through isOther, but operatingSystem is already set, so
    // there is no recursion.
    Logger.info("Detected OS: " + getOSInfoText());
  }

  public static String getOSInfoText() {
    if (isOther()) {
      return "Unknown OS with version: "
          + (osVersion == null ? "unknown" : osVersion.getVersionName());
    }

    return osVersion.getOSInfo();
  }

  public static boolean isUbuntu20_04() {
    if (osVersion instanceof LinuxVersion) {
      return LinuxVersion.UBUNTU20_04.equals(osVersion);
    }

    return false;
  }

  public static boolean isUbuntu22_04() {
    if (osVersion instanceof LinuxVersion) {
      return LinuxVersion.UBUNTU22_04.equals(osVersion);
    }

    return false;
  }

  public static boolean isUbuntuWayland() {
    String sessionType = System.getenv("XDG_SESSION_TYPE");

    // A shell is asked only when the variable is missing from this process. If the shell prints
    // nothing or an empty line, the result is false.
    if (sessionType == null) {
      try {
        final String[] cmd = { "sh", "-c", "echo $XDG_SESSION_TYPE" };
        final Process p = Runtime.getRuntime().exec(cmd);
        final String answer =
            new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
        sessionType = answer;
      }
      catch (IOException e) {
        Logger.warn(e, "Cannot run run command to get Ubuntu windowing system");
      }
    }

    if (sessionType != null) {
      // Looks only at the session type and matches any value containing "wayland", whatever the
      // OS.
      return sessionType.contains("wayland");
    }

    return false;
  }

  public static boolean isMacOsMonterey() {
    if (osVersion instanceof MacOsVersion) {
      return MacOsVersion.MONTEREY.equals(osVersion);
    }

    return false;
  }

  public static boolean isMacOsVentura() {
    if (osVersion instanceof MacOsVersion) {
      return MacOsVersion.VENTURA.equals(osVersion);
    }

    return false;
  }

  public static boolean isMacOsSonoma() {
    if (osVersion instanceof MacOsVersion) {
      return MacOsVersion.SONOMA.equals(osVersion);
    }

    return false;
  }

  public static boolean isMacCatalinaOrEarlier() {
    if (osVersion instanceof MacOsVersion) {
      // Because UNKNOWN is included, a Mac whose version could not be detected also counts as
      // Catalina or earlier.
      return MacOsVersion.CATALINA.equals(osVersion)
          || MacOsVersion.MOJAVE.equals(osVersion)
          || MacOsVersion.HIGH_SIERRA.equals(osVersion)
          || MacOsVersion.SIERRA.equals(osVersion)
          || MacOsVersion.UNKNOWN.equals(osVersion);
    }

    return false;
  }
}
