/*
 * Serves as the base for function-call expressions, passing the parsed value on to Expression.
 */
package t3.utils.sqlmongo;

public abstract class FunctionExpression extends Expression {
	public FunctionExpression(Object value) {
		super(value);
	}
}
