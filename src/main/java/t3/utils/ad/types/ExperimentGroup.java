/*
 * Lists A/B experiments, each with its property name, the version it was introduced in, a random
 * group chooser and a fallback group.
 */
package t3.utils.ad.types;

import java.util.function.Supplier;

import app.utils.OperatingSystem;
import t3.utils.connman.version.AppVersion;

public enum ExperimentGroup {
  /**
   * Math.random() returns a value in [0, 1), so "A" is chosen when the value exceeds 0.5 and "B"
   * otherwise, about half of the time each.
   */
  GlobalToolbar("globalToolbarTestGroup", AppVersion.of(2023, 4, 1), () -> ((Math.random() > 0.5) ? "A" : "B"), "A"),
  /**
   * On Linux the condition is always true, so the group is always "A" there.
   */
  FeatureTour("featureTourTestGroup", AppVersion.of(2023, 4, 1), () -> ((Math.random() > 0.5)  || OperatingSystem.isLinux()) ? "A" : "B", "A");



  private final String propertyString;
  private final AppVersion versionIntroduced;
  private final Supplier groupSupplier;
  private final String defaultGroup;

  ExperimentGroup(String propertyString, AppVersion versionIntroduced, Supplier groupSupplier, String defaultGroup) {
    this.propertyString = propertyString;
    this.versionIntroduced = versionIntroduced;
    this.groupSupplier = groupSupplier;
    this.defaultGroup = defaultGroup;
  }

  public String getPropertyString() {
    return propertyString;
  }

  public AppVersion getVersionIntroduced() {
    return versionIntroduced;
  }

  public Supplier getGroupSupplier() {
    return groupSupplier;
  }

  public String getDefaultGroup() {
    return defaultGroup;
  }
}
