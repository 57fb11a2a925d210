/*
 * Implements SQL COUNT over a field or *, rendered as a $sum of 1 per document. COUNT(x) and
 * COUNT(*) therefore build the same accumulator.
 */
package t3.utils.sqlmongo;

import org.bson.Document;

class CountFunction extends AggregateFunction {
	public CountFunction(Expression argument) {
		super(argument);
		if (!isIdentifier(argument) && !(argument instanceof CountStar))
			throw new IllegalArgumentException("argument to COUNT must be an identifier or '*'");
	}

	@Override
	public String getFunctionName() {
		return "COUNT";
	}
	
	@Override
	public String getArgumentName() {
		// For COUNT(*), the name is "*" and getArgument returns null, since there is no Identifier
		// operand.
		if (getOperand() instanceof CountStar)
			return "*";
		return super.getArgumentName();
	}
	
	@Override
	public Identifier getArgument() {
		if (getOperand() instanceof CountStar)
			return null;
		return super.getArgument();
	}

	@Override
	public Document toDocument() {
		return new Document("$sum", 1);
	}
}
