package t3.eldanex.gui.migration.lookup;

/**
 * The options shared by a lookup page and its field filter: while enabled, fields that are not
 * visible are hidden.
 */
class FieldFilterOptions {
    /**
     * A single mutable instance that the page and its filter both read.
     */
    boolean enabled;
}
