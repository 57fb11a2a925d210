package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * SUM(field) of a group: {$sum: "$field"}.
 */
class SumFunction extends AggregateFunction {
    public SumFunction(Expression argument) {
        super(argument);
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to SUM must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return "SUM";
    }

    @Override
    public Document toDocument() {
        // SUM(total) gives {$sum: "$total"}. MongoDB skips non-numeric values in the sum.
        return new Document("$sum", "$" + getArgumentName());
    }
}
