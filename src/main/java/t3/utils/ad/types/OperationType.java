package t3.utils.ad.types;

/**
 * toString() returns the lowercase name field, while the built-in name() still returns the
 * constant's identifier, e.g. "OP_NONE".
 */
public enum OperationType {
  OP_NONE("none"),

  OP_UPDATE("update"),

  /** Enum constant OP_INSERT. */
  OP_INSERT("insert"),

  /** Enum constant OP_QUERY. */
  OP_QUERY("query"),

  /** Enum constant OP_GETMORE. */
  OP_GETMORE("getmore"),

  /** Enum constant OP_REMOVE. */
  OP_REMOVE("remove"),

  /** Enum constant OP_KILLCURSORS. */
  OP_KILLCURSORS("killcursors"),
  OP_SLOW("slow"),
  OP_ALL("all");

  /** Field name. */
  public final String name;

  /** Instantiates a new op code. */
  OperationType(String name) {
    this.name = name;
  }

  /**
   * Returns the operation name.
   *
   * @return the string
   */
  @Override
  public String toString() {
    return name;
  }

  /**
   * Looks up the operation type by its name.
   *
   * @param value String
   * @return the op code, or null if none matches
   */
  public static OperationType fromString(String value) {
    if (value == null) {
      return null;
    }
    for (OperationType type : OperationType.values()) {
      if (value.compareTo(type.name) == 0) {
        return type;
      }
    }
    // Null and unmatched input both return null, so callers must check.
    return null;
  }
}
