package t3.utils.sqlmongo;

/**
 * How a table joins the ones before it.
 */
public enum JoinType {
    /** Every combination: FROM a, b or CROSS JOIN. */
    CROSS,
    /** JOIN / INNER JOIN: only documents with a match. */
    INNER,
    /** LEFT [OUTER] JOIN: documents without a match too. */
    LEFT
}
