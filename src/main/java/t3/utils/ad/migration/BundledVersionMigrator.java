/*
 * Copies legacy version entries from a raw property map into AppSettings and turns each AUTO value
 * into DEFAULT. The shell migration reads bundledShellVersion and falls back to
 * bundledToolsVersion only when that entry is absent. The tools migration reads
 * bundledToolsVersionV2 on its own.
 */
package t3.utils.ad.migration;

import java.util.Map;

import t3.utils.executable.ToolVersion;
import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.store.AppSettings;
import t3.utils.shell.ShellVersion;

public class BundledVersionMigrator {

  private final AppSettings settings;

  public BundledVersionMigrator(AppSettings settings) {
    this.settings = settings;
  }

  /**
   * Static helper that reads the nested map stored under the key and builds a ColorScheme from it.
   */
  public static ColorScheme parseSettings(Map propSetting, String key) {
    return ColorScheme.fromMap((Map) propSetting.get(key));
  }

  public void migrateBundledToolsVersionV2(Map propSettings) {
    String bundledToolsVersionV2 = (String) propSettings.get("bundledToolsVersionV2");
    if (bundledToolsVersionV2 != null) {
      ToolVersion version = ToolVersion.fromPropertyString(bundledToolsVersionV2);
      // An AUTO value is stored as DEFAULT, so this method never writes an AUTO tool version.
      if (ToolVersion.AUTO.equals(version)) {
        settings.setToolVersion(ToolVersion.DEFAULT);
      } else {
        settings.setToolVersion(version);
      }
    }
  }

  public void migrateBundledShellVersion(Map propSettings) {
    String prop = (String) propSettings.get("bundledShellVersion");
    if (prop == null) {
      migrateBundledToolsVersion(propSettings);
    } else {
      settings.setShellVersion(ShellVersion.fromPropertyString(prop));
      if (ShellVersion.AUTO.equals(settings.getShellVersion())) {
        settings.setShellVersion(ShellVersion.DEFAULT);
      }
    }
  }

  public void migrateBundledToolsVersion(Map propSettings) {
    String toolsVersion = (String) propSettings.get("bundledToolsVersion");
    // A null or empty legacy value selects DEFAULT without any parsing.
    if (settings.isNullOrEmpty(toolsVersion)) {
      settings.setShellVersion(ShellVersion.DEFAULT);
    } else {
      settings.setShellVersion(ShellVersion.fromPropertyString(toolsVersion));
      if (ShellVersion.AUTO.equals(settings.getShellVersion())) {
        settings.setShellVersion(ShellVersion.DEFAULT);
      }
    }
  }
}
