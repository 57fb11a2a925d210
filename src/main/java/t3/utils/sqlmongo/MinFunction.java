package t3.utils.sqlmongo;

import org.bson.Document;

/**
 * MIN(field) of a group: {$min: "$field"}.
 */
class MinFunction extends AggregateFunction {
    public MinFunction(Expression argument) {
        super(argument);
        // Checked after super, so a non-field argument throws IllegalArgumentException once the
        // object is partly built.
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to MIN must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return "MIN";
    }

    @Override
    public Document toDocument() {
        // "$" makes the name a field path in the grouped documents.
        return new Document("$min", "$" + getArgumentName());
    }
}
