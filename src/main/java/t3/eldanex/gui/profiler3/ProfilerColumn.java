/*
 * Enumerates the profiler table columns, each carrying a label, a tooltip and the key of a data
 * field, and builds the ordered column sets for the grouped and ungrouped tables. The two column
 * builders return insertion-ordered maps from column to an integer, so iterating a map gives the
 * columns in the order they were added. getFieldName turns a label back into its key by scanning
 * the constants.
 */
package t3.eldanex.gui.profiler3;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public enum ProfilerColumn {
  NAMESPACE("Namespace", "The namespace is a combination of the database name and the name of the collection", "ns"),
  OPERATION("Operation", "op"),
  OPERATION_CATEGORY("Operation category", "operationCategory"),
  TIMESTAMP("Timestamp", "ts"),
  MOST_RECENT_OCCURRENCE("Most recent occurrence", "The timestamp of the most recent slow operation in the group", "recentTimestamp"),
  KEYS_EXAMINED("Keys Examined", "keysExamined"),
  QUERY_HASH("Query hash", "The queryHash is a hexadecimal string that represents a hash of the query shape", "queryHash"),
  EXECUTION_STATS("Execution stats", "execStats"),
  DURATION("Duration", "millis"),
  COMMAND("Command", "command"),
  GENERATED_COMMAND("Generated command", "generatedCommand"),
  COUNT("Count", "The number of slow operations in the group", "count"),
  AVERAGE_OF_DURATIONS("Average of durations", "The average duration of the slow operations in the group", "average"),
  SUM_OF_DURATIONS("Sum of durations", "The sum of all the durations in the group", "sum"),
  MIN_DURATION("Min duration", "The minimum duration of the slow operations in the group", "min"),
  MAX_DURATION("Max duration", "The maximum duration of the slow operations in the group", "max"),
  APP_NAME("App name", "The identifier of the client application which ran the operation", "appName"),
  PLAN_SUMMARY("Plan summary", "A summary of the execution plan", "planSummary"),
  USER("User", "The authenticated user who ran the operation", "user");

  /**
   * Columns built with two arguments get an empty tooltip rather than null, so getToolTipText
   * never returns null for any constant.
   */
  ProfilerColumn(String displayName, String fieldName) {
    this.displayName = displayName;
    this.toolTipText = "";
    this.fieldName = fieldName;
  }

  ProfilerColumn(String displayName, String toolTipText, String fieldName) {
    this.displayName = displayName;
    this.toolTipText = toolTipText;
    this.fieldName = fieldName;
  }

  private String displayName;
  private String toolTipText;

  private String fieldName;

  public String getDisplayName() { return displayName;}

  public String getFieldName() { return fieldName; }

  public String getToolTipText() { return toolTipText; }

  /**
   * Builds a new fixed-size list of the five duration columns on each call; DURATION is the one
   * used by the results table, and the other four are used by the grouped table.
   */
  public static List durationColumns() {
    return Arrays.asList(DURATION, AVERAGE_OF_DURATIONS, SUM_OF_DURATIONS, MIN_DURATION, MAX_DURATION);
  }

  /**
   * The columns shown when the Group By feature is engaged. Includes a column specific to the grouping type
   */
  public static Map getGroupByTableColumns(boolean groupByPatternRadioButtonIsChecked) {
    Map ret = new LinkedHashMap();

    ret.put(NAMESPACE, 15);
    // Exactly one grouping column follows NAMESPACE: false gives OPERATION_CATEGORY and true gives
    // QUERY_HASH, so either way the map holds eight columns.
    if (!groupByPatternRadioButtonIsChecked) {
      ret.put(OPERATION_CATEGORY, 10);
    } else {
      ret.put(QUERY_HASH, 10);
    }
    ret.put(COUNT, 10);
    ret.put(SUM_OF_DURATIONS, 10);
    ret.put(AVERAGE_OF_DURATIONS, 10);
    ret.put(MAX_DURATION, 10);
    ret.put(MIN_DURATION, 10);
    ret.put(MOST_RECENT_OCCURRENCE, 20);

    return ret;
  }

  /**
   * Columns shown in the results table
   */
  public static Map getResultsTableColumns() {
    Map ret = new LinkedHashMap();

    ret.put(USER, 10);
    ret.put(OPERATION_CATEGORY, 10);
    ret.put(TIMESTAMP, 20);
    ret.put(DURATION, 10);
    ret.put(KEYS_EXAMINED, 10);

    return ret;
  }

  /**
   * Returns the field name corresponding to the given display name, or an empty string if none matches
   */
  public static String getFieldName(String displayName) {
    // Scans the constants in declaration order with a case-sensitive match, and since all labels
    // are distinct at most one matches. For example "Duration" yields "millis", but "duration"
    // yields the empty string, and a null label throws NullPointerException.
    for (ProfilerColumn profilerColumn : values()) {
      if (displayName.equals(profilerColumn.getDisplayName()))
        return profilerColumn.getFieldName();
    }
    return "";
  }

}
