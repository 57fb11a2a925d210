/*
 * Implements SQL AVG over a single field, rendered as a MongoDB $avg accumulator on that field's
 * path.
 */
package t3.utils.sqlmongo;

import org.bson.Document;

class AvgFunction extends AggregateFunction {
	public AvgFunction(Expression argument) {
		super(argument);
		// Only a plain field is accepted; for example, AVG(x) gives {"$avg": "$x"}.
		if (!isIdentifier(argument)) 
			throw new IllegalArgumentException("argument to AVG must be an identifier");
	}

	@Override
	public String getFunctionName() {
		return "AVG";
	}

	@Override
	public Document toDocument() {
		return new Document("$avg", "$"+getArgumentName());
	}
}
