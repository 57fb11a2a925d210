package app.selection.chart;

import java.util.List;
import java.util.Map;

/**
 * Plain holder filled in buildFromSettings and passed to DateDistributionCharts.
 */
public class ChartData {
  public Map counts;
  public Map totals;
  public Map fractions;
  public List entries;
  public Map colors;
}
