/*
 * Immutable rule holding a priority, a display value and an optional AppVersion filter, built only
 * through the two factories.
 */
package t3.eldanex.gui.banner;

import t3.utils.connman.version.AppVersion;

public class BannerRule
{
  final int priority;
  final int display;

  /**
   * Set by which factory was used, not by whether filter is null: withFilter(7, 4, null) still
   * gives true.
   */
  final boolean    hasFilter;
  final AppVersion filter;

  private BannerRule(int priority, int display, boolean hasFilter, AppVersion filter)
  {
    this.priority  = priority;
    this.display   = display;
    this.hasFilter = hasFilter;
    this.filter    = filter;
  }

  public static BannerRule withoutFilter(int priority, int display)
  {
    return new BannerRule(priority, display, false, null);
  }

  public static BannerRule withFilter(int priority, int display, AppVersion filter)
  {
    return new BannerRule(priority, display, true, filter);
  }
}
