/*
 * Turns a progress value and total into display text. Negative totals select the unit-only or
 * count-only forms. Other totals give a percent from ProgressMath, shown alone or with the raw
 * figures.
 */
package app.utils;

public class ProgressFormatter
{

  private final ProgressUnits unitFormat = new ProgressUnits(0, 3);
  
  private final boolean percentOnly;
  
  private final boolean showUnitText;
  
  public ProgressFormatter() {
    this(false);
  }
  
  public ProgressFormatter(boolean forcePercentage) {
    this(forcePercentage, true);
  }
  
  public ProgressFormatter(boolean forcePercentage, boolean showUnitText) {
    this.percentOnly = forcePercentage;
    this.showUnitText = showUnitText;
  }
  
  // A total of -1 shows only the unit text, -2 shows the plain count; other negatives show no progress
  public String formatProgress(long value, long total) {
    if (total == -1L) {
      return getUnitText();
    }

    if (total == -2L) {
      if (showUnitText) {
        return String.format("%,d %s", Long.valueOf(value), getUnitText());
      }

      return String.format("%,d", Long.valueOf(value));
    }

    if (total < 0L) {
      if (showUnitText) {
        return getUnitText();
      }

      return "";
    }

    final int percent = ProgressMath.percent(value, total);

    if (percentOnly) {
      if (showUnitText) {
        return String.format("%d%% %s", new Object[] { Integer.valueOf(percent), getUnitText() });
      }

      return String.format("%d%%", new Object[] { Integer.valueOf(percent) });
    }

    // The full form ignores showUnitText. For 1500 of 3000 it shows the percent followed by (1,500
    // / 3,000), with digit grouping taken from the default locale.
    return String.format("%d%% (%,d / %,d)", new Object[] { Integer.valueOf(percent),
        Long.valueOf(value), Long.valueOf(total) });
  }
  
  public String getUnitText() {
    return unitFormat.getUnitText();
  }
  
}
