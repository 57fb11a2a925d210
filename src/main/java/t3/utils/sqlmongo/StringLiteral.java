/*
 * Literal holding a string value, with a typed getter and a debug form that shows the text in
 * quotes.
 */
package t3.utils.sqlmongo;

public class StringLiteral extends Literal
{
    protected StringLiteral(String s)
    {
        super(s);
    }

    public String getString() { return (String)getValue(); }

    @Override
    public String toString()
    {
        return String.format("\"%s\" (STRING)", getString());
    }
}
