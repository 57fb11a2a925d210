/*
 * Maps result view modes to and from their stored property strings, defaulting to TREE_VIEW.
 */
package t3.utils.ad.types;

public enum ViewType {
  TREE_VIEW,
  TABLE_VIEW,
  JSON_VIEW;

  public String toPropertiesString() {
    switch (this) {
      case TREE_VIEW:
        return "tree_view";
      case TABLE_VIEW:
        return "table_view";
      case JSON_VIEW:
        return "json_view";
    }
    return "tree_view";
  }

  public static ViewType fromPropertiesString(String propertiesString) {
    // An unknown string yields TREE_VIEW. A null argument throws NullPointerException, because a
    // switch on a String requires a non-null value.
    switch (propertiesString) {
      case "tree_view":
        return TREE_VIEW;
      case "table_view":
        return TABLE_VIEW;
      case "json_view":
        return JSON_VIEW;
    }
    return TREE_VIEW;
  }
}
