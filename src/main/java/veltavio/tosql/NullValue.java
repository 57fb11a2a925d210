/*
 * A typed SqlValue with no content: getValue and getNormalizedValue both always return null.
 */
package veltavio.tosql;

public class NullValue extends SqlValue
{
    
    public NullValue (SqlType type)
    {
        super (type, null);
    }

    @Override
    public Object getValue ()
    {
        return null;
    }

    @Override
    public Object getNormalizedValue ()
    {
        return null;
    }

}
