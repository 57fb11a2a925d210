package app.comparison;

public enum FieldScope {

    /**
     * Compare all fields.
     */
    ALL_FIELDS,

    /**
     * Compare only specified fields. Ignore all others.
     */
    SPECIFIC_FIELDS,

    /**
     * Compare all fields, but ignore specified fields
     */
    IGNORE_FIELDS;

    /**
     * Any unknown or null string falls back to ALL_FIELDS rather than throwing. Matching is exact
     * and case-sensitive against the constant names.
     */
    public static FieldScope fromString(String str) {
        if (ALL_FIELDS.toString().equals(str)) return FieldScope.ALL_FIELDS;
        if (SPECIFIC_FIELDS.toString().equals(str)) return FieldScope.SPECIFIC_FIELDS;
        if (IGNORE_FIELDS.toString().equals(str)) return FieldScope.IGNORE_FIELDS;
        else return FieldScope.ALL_FIELDS;
    }
}
