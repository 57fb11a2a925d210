package t3.utils.sqlmongo;

/**
 * An operator with plain operand values: {operator: operands}.
 */
public class OperatorExpression extends Expression {

    private final String operator;

    public OperatorExpression(String operator, Object operands) {
        super(operands);
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public Object getOperands() {
        return getValue();
    }

    @Override
    public void accept(NodeVisitor visitor) {
        // The visitor gets null as its second argument; the operands are reached through
        // getOperands().
        visitor.visitOperator(this, null);
    }
}
