/*
 * Population standard deviation of one field; the constructor rejects any argument that is not an
 * identifier.
 */
package t3.utils.sqlmongo;

import org.bson.Document;

class StdDevPopFunction extends AggregateFunction
{
    public StdDevPopFunction(Expression expr)
    {
        super(expr);
        if(!isIdentifierArgument(expr)) throw new IllegalArgumentException("argument to STDEVP must be an identifier");
    }

    @Override
    public String getFunctionName() { return "STDEVP"; }

    @Override
    public Document toDocument()
    {
        // STDEVP(price) becomes a document with $stdDevPop mapped to $price.
        return new Document("$stdDevPop", "$"+getArgumentName());
    }
}
