package app.utils;

/**
 * Whether a name can be a MongoDB field name, and if not, why.
 */
public enum NameStatus {
    /**
     * The only status that means the name can be used; each other status names one reason it
     * cannot.
     */
    IS_VALID,
    EMPTY,
    STARTS_WITH_DOLLAR,
    CONTAINS_DOT,
    CONTAINS_NULL
}
