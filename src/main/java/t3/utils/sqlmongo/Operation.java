package t3.utils.sqlmongo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

/**
 * A MongoDB document of key/value entries, e.g. {"qty": {"$gt": 5}} or {"$and": [...]}. Keys are
 * operators or fields; values are expressions.
 */
public class Operation extends Expression {

    protected Operation(List<Pair<OperationKey, Expression>> entries) {
        super(Collections.unmodifiableList(new ArrayList(entries)));
    }

    public List<Pair<OperationKey, Expression>> getEntries() {
        return (List<Pair<OperationKey, Expression>>) getValue();
    }

    /** The value of the first entry with the given key, or null. */
    public Expression get(String key) {
        for (Pair<OperationKey, Expression> entry : getEntries()) {
            if (entry.getFirst().getKey().equals(key)) {
                return entry.getSecond();
            }
        }
        return null;
    }

    /** {operator: operand} */
    public static Operation ofOperator(String operator, Expression operand) {
        return new Operation(Collections.singletonList(new Pair(new OperatorKey(operator), operand)));
    }

    /** {field: value} */
    public static Operation ofField(Expression field, Expression value) {
        if (!(field instanceof Identifier) && !(field instanceof AggregateFunction)) {
            throw new IllegalArgumentException("expected a field name, not " + field);
        }
        return new Operation(Collections.singletonList(new Pair(new FieldKey(field), value)));
    }

    /**
     * The comparison of a field with a value. In query form it reads {field: {op: value}}; in
     * expression form (aggregation expressions, needed to compare two fields) {op: [field, value]}.
     * A missing value is compared as null.
     */
    public static Operation compare(Expression left, String operator, Expression right, boolean expressionForm) {
        if (operator == null) {
            throw new IllegalArgumentException("unsupported comparison operator");
        }
        Expression value = right != null ? right : NullLiteral.INSTANCE;
        if (expressionForm) {
            return ofOperator(operator, new ExpressionList(List.of(left, value)));
        }
        return ofField(left, ofOperator(operator, value));
    }

    /** One operation holding the entries of all the given ones, in order. */
    public static Operation merge(Collection<Operation> operations) {
        List<Pair<OperationKey, Expression>> entries = new ArrayList();
        for (Operation operation : operations) {
            entries.addAll(operation.getEntries());
        }
        return new Operation(entries);
    }

    /**
     * The expression as the root of a clause: an operation stays as it is, anything else (a JSON
     * document, a field) is handed on for the clause to accept or reject.
     */
    public static Expression of(Expression expression) {
        return expression;
    }

    @Override
    public void accept(NodeVisitor visitor) {
        visitor.enterOperation(this);
        for (Pair<OperationKey, Expression> entry : getEntries()) {
            visitor.visitEntry(entry.getFirst(), entry.getSecond());
        }
        visitor.exitOperation(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Pair<OperationKey, Expression> entry : getEntries()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(entry.getFirst()).append(": ").append(entry.getSecond());
        }
        return sb.append("}").toString();
    }
}
