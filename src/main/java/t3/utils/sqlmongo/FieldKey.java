package t3.utils.sqlmongo;

/**
 * A field key, e.g. qty in {"qty": {"$gt": 5}}. The field is an identifier, or an aggregate
 * function whose result is a field of the grouped documents (HAVING, ORDER BY).
 */
public class FieldKey extends OperationKey {

    private final Expression field;

    public FieldKey(Expression field) {
        this.field = field;
    }

    public Expression getExpression() {
        return field;
    }

    public Identifier getIdentifier() {
        return (Identifier) field;
    }

    @Override
    public String getKey() {
        if (field instanceof Identifier) {
            return ((Identifier) field).getName();
        }
        if (field instanceof AggregateFunction) {
            return ((AggregateFunction) field).describe();
        }
        throw new IllegalArgumentException("not a field: " + field);
    }
}
