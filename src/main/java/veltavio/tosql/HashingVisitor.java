/*
 * Computes an Integer hash for a SQL value, choosing the hashing rule by value type through
 * SqlValueVisitor callbacks. Each visit method delegates to a typed hash helper. Byte arrays are
 * hashed by content, and JSON text is hashed by its parsed value, with the raw text as a fallback.
 */
package veltavio.tosql;

import java.util.Arrays;
import java.util.Date;

import t3.utils.errors.ParseException;
import t3.utils.json.JsonCodec;

class HashingVisitor implements SqlValueVisitor
{

    final SqlValue value;
    
    HashingVisitor (SqlValue value)
    {
        this.value = value;
    }

    public Integer hashString (String string)
    {
        return string.hashCode ();
    }

    public Integer hashBoolean (Boolean value)
    {
        return value.hashCode ();
    }

    public Integer hashBytes (byte[] value)
    {
        // Arrays.hashCode hashes the contents, so two distinct arrays holding the same bytes hash
        // alike, unlike the array's own identity hashCode.
        return Arrays.hashCode (value);
    }

    public Integer hashBinary (byte[] value)
    {
        return hashBytes (value);
    }

    public Integer hashDate (Date value)
    {
        return value.hashCode ();
    }

    public Integer hashDouble (Double value)
    {
        return value.hashCode ();
    }

    public Integer hashInteger (Integer value)
    {
        return value.hashCode ();
    }

    public Integer hashParsedString (String string)
    {
        try {
            // The hash comes from the parsed object, so it follows that object's hashCode rather
            // than the exact text; a parse yielding null hashes to 0.
            Object parsed = JsonCodec.parse (string, true).getValue ();

            return parsed != null ? parsed.hashCode () : 0;
        }
        catch (ParseException ex)
        {
            // Text that fails to parse still gets a hash, taken from the raw string.
            return string.hashCode ();
        }
    }

    public Integer hashLong (Long value)
    {
        return value.hashCode ();
    }

    @Override
    public Object visitInt64Value (Long value)
    {
        return hashLong (value);
    }

    @Override
    public Object visitJsonValue (String value)
    {
        return hashParsedString (value);
    }

    @Override
    public Object visitInt32Value (Integer value)
    {
        return hashInteger (value);
    }

    @Override
    public Object visitDoubleValue (Double value)
    {
        return hashDouble (value);
    }

    @Override
    public Object visitTimestampValue (Date value)
    {
        return hashDate (value);
    }

    @Override
    public Object visitObjectIdValue (byte[] value)
    {
        // ObjectId values arrive as byte arrays, so they share the content hashing used for BYTES.
        return hashBinary (value);
    }

    @Override
    public Object visitBytesValue (byte[] value)
    {
        return hashBytes (value);
    }

    @Override
    public Object visitBoolValue (Boolean value)
    {
        return hashBoolean (value);
    }

    @Override
    public Object visitTextValue (String value)
    {
        return hashString (value);
    }
    
}
