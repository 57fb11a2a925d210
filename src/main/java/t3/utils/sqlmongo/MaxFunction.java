package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * MAX(field) of a group: {$max: "$field"}.
 */
class MaxFunction extends AggregateFunction {
    public MaxFunction(Expression argument) {
        super(argument);
        // Checked after super, so a non-field argument throws IllegalArgumentException once the
        // object is partly built.
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to MAX must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return "MAX";
    }

    @Override
    public Document toDocument() {
        // "$" makes the name a field path in the grouped documents.
        return new Document("$max", "$" + getArgumentName());
    }
}
