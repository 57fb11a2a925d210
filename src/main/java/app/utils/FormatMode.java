package app.utils;

/**
 * How a value is written out as text: as a whole document, as a sort clause, as the value alone,
 * or as the value with its full field path.
 */
public enum FormatMode {
    /**
     * NONE writes the whole document, with no sort clause and no field path.
     */
    NONE,
    SORT_CLAUSE,
    FIELD_VALUE_ONLY,
    FIELD_WITH_FULL_PATHNAME
}
