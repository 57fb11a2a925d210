/*
 * Holds a column or dotted path name with SQL quoting removed, and splits it into table and field
 * parts at the first dot.
 */
package t3.utils.sqlmongo;

public class Identifier extends Expression
{
    protected Identifier(String name)
    {
        // Quoting is removed once, at construction, so getName never sees the delimiters.
        super(unquote(name));
    }

    public String getName()
    {
        return (String)getValue();
    }

    /**
     * The name splits at the first dot: orders.total gives table orders and field total, a.b.c
     * gives a and b.c, and a name without a dot has an empty table.
     */
    public String getTableName() { int idx = getName().indexOf('.'); return idx>=0 ? getName().substring(0,idx) : ""; }

    public String getFieldName() { int idx = getName().indexOf('.'); return idx>=0 ? getName().substring(idx+1) : getName(); }

    /** The field as a value in an aggregation expression: "$name". */
    public String getFieldReference() { return "$" + getName(); }

    @Override
    public String toString()
    {
        return String.format("%s (IDENTIFIER)", quote(getName()));
    }

    public static String unquote(String identifier)
    {
        if(matchesDelimiters(identifier, "``"))
        {
            // Backtick quoting also undoubles inner backticks, so `a``b` becomes a`b; bracket
            // quoting only drops the brackets.
            return identifier.substring(1,identifier.length()-1).replaceAll("``", "`");
        }
        else if(matchesDelimiters(identifier, "[]"))
        {
            return identifier.substring(1,identifier.length()-1);
        }
        else
        {
            return identifier;
        }
    }

    public static String quote(String identifier) { return String.format("\"%s\"", identifier.replace("\"", "\"\"")); }

    @Override
    public void accept(NodeVisitor visitor)
    {
        visitor.visitIdentifier(this);
    }

    private static boolean matchesDelimiters(String identifier, String delimiters)
    {
        return identifier.startsWith(delimiters.substring(0,1)) &&
               identifier.endsWith(delimiters.substring(1,2));
    }

    /**
     * A dot is required after the prefix, so a is a parent of a.b but not of ab.
     */
    public boolean isParentOf(Identifier id) { return id.getName().startsWith(getName()+"."); }
}
