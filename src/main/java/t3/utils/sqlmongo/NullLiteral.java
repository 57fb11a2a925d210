/*
 * Shared singleton literal for SQL NULL, holding a null value.
 */
package t3.utils.sqlmongo;

public class NullLiteral extends Literal
{
    public static final NullLiteral INSTANCE = new NullLiteral();

    protected NullLiteral() { super(null); }

    @Override
    public String toString()
    {
        return "null (NULL)";
    }
}
