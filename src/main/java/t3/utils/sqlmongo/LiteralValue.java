package t3.utils.sqlmongo;

/**
 * A constant of the query, whose value goes into the MongoDB query as it is.
 */
public interface LiteralValue {

    /**
     * ClauseBase casts these to Literal, so implementations are expected to be Literal nodes.
     */
    Object getValue();
}
