package t3.utils.export;

/**
 * The target that a copy dialog suggests first: a new collection, or (copying a collection onto
 * itself) a copy beside it.
 */
public enum ExportTarget {
    DEFAULT,
    /**
     * This makes the copy dialog show its clash choices even for a new target, with "new
     * collection" preselected.
     */
    COPY_INTO_SELF
}
