/*
 * Builds aggregate calls that take one argument. create maps a name to a subclass, and each
 * subclass supplies its display name and its MongoDB aggregation document. accept routes visitors
 * to visitAggregate.
 */
package t3.utils.sqlmongo;

import org.bson.Document;

public abstract class AggregateFunction extends FunctionExpression
{
    protected AggregateFunction(Expression param)
    {
        super(param);
    }

    public static AggregateFunction create(String name, ExpressionList args)
    {
        // The count check runs before the name lookup, so SUM(a, b) is rejected for its arity even
        // though SUM is a known name.
        if(args.size()!=1) throw new IllegalArgumentException("aggregate functions support a single argument");
        // Names must match exactly, so avg or Sum reaches the default branch and throws.
        switch(name)
        {
        case "AVG":     return new AvgFunction(args.getExpression(0));
        case "COUNT":  return new CountFunction(args.getExpression(0));
        case "MAX":       return new MaxFunction(args.getExpression(0));
        case "MIN":       return new MinFunction(args.getExpression(0));
        case "STDEV":   return new StdDevFunction(args.getExpression(0));
        case "STDEVP": return new StdDevPopFunction(args.getExpression(0));
        case "SUM":     return new SumFunction(args.getExpression(0));
        default: throw new IllegalArgumentException("aggregate function "+name+" not supported");
        }
    }

    @Override
    public String toString()
    {
        return describe() + " (AGGREGATE)";
    }

    public String describe() { return getFunctionName()+"("+getArgumentName()+")"; }

    public abstract String getFunctionName();

    /**
     * Both accessors cast the argument to Identifier, so any other kind of argument fails here
     * with ClassCastException.
     */
    public String getArgumentName() { return ((Identifier)getValue()).getName(); }

    public Identifier getArgument() { return (Identifier)getValue(); }

    public abstract Document toDocument();

    @Override
    public void accept(NodeVisitor visitor)
    {
        visitor.visitAggregate(this);
    }
}
