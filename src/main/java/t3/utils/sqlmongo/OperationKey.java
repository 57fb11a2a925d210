package t3.utils.sqlmongo;

/**
 * The key of one entry of an {@link Operation}: an operator such as $gt ({@link OperatorKey}) or a
 * field ({@link FieldKey}).
 */
public abstract class OperationKey {

    /** The key as written into the MongoDB document. */
    public abstract String getKey();

    /** Hands the key to the visitor, for the entry whose value is the given expression. */
    void acceptKey(NodeVisitor visitor, Expression valueExpression) {
        visitor.visitKey(getKey());
    }

    @Override
    public String toString() {
        return getKey();
    }
}
