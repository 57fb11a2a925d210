package t3.utils.sqlmongo;

/**
 * An operator key, e.g. $eq in {"$eq": 5} or $and in {"$and": [...]}.
 */
public class OperatorKey extends OperationKey {

    private final String operator;

    public OperatorKey(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    @Override
    public String getKey() {
        return operator;
    }
}
