package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * STDEV(field): the sample standard deviation of a group, {$stdDevSamp: "$field"}.
 */
class StdDevFunction extends AggregateFunction {
    public StdDevFunction(Expression argument) {
        super(argument);
        // $stdDevSamp is given a field path, so the argument has to be a plain field name.
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to STDEV must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return "STDEV";
    }

    @Override
    public Document toDocument() {
        // A sample deviation divides by n-1. MongoDB gives null for a group of one value.
        return new Document("$stdDevSamp", "$" + getArgumentName());
    }
}
