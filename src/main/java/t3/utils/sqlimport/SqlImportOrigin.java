package t3.utils.sqlimport;

/**
 * Where the units of a SQL to MongoDB migration come from: picked by the user, or read from a
 * Hackolade model.
 */
public enum SqlImportOrigin {
    /**
     * The default origin of a unit.
     */
    USER,
    /**
     * Units whose mapping comes from a model file rather than from the user's choice.
     */
    HACKOLADE
}
