/*
 * Bridges a stored SqlValue to a SqlValueVisitor. SqlType.visit picks the method for the type,
 * which casts the raw value to the Java class for that type, hands it to the matching value
 * callback and returns that callback's result.
 */
package veltavio.tosql;

import java.util.Date;

class ValueDispatcher implements SqlTypeVisitor
{

    /**
     * Named for hashing, but any SqlValueVisitor works.
     */
    final SqlValueVisitor hasher;
    final SqlValue value;

    ValueDispatcher (
        SqlValue value,
        SqlValueVisitor hasher
    )
    {
        this.value = value;
        this.hasher = hasher;
    }

    @Override
    public Object visitText ()
    {
        return hasher.visitTextValue ((String)value.getValue ());
    }

    @Override
    public Object visitBool ()
    {
        return hasher.visitBoolValue ((Boolean)value.getValue ());
    }

    @Override
    public Object visitBytes ()
    {
        return hasher.visitBytesValue ((byte[])value.getValue ());
    }

    @Override
    public Object visitObjectId ()
    {
        return hasher.visitObjectIdValue ((byte[])value.getValue ());
    }

    @Override
    public Object visitTimestamp ()
    {
        return hasher.visitTimestampValue ((Date)value.getValue ());
    }

    @Override
    public Object visitDouble ()
    {
        // Numeric kinds are read through Number, so any stored numeric class is converted, while
        // null passes on as null.
        return hasher.visitDoubleValue (value.getValue () != null ? ((Number)value.getValue ()).doubleValue () : null);
    }

    @Override
    public Object visitInt32 ()
    {
        // intValue keeps only the low 32 bits, so a stored long of 4294967297 arrives as 1.
        return hasher.visitInt32Value (value.getValue () != null ? ((Number)value.getValue ()).intValue () : null);
    }

    @Override
    public Object visitJson ()
    {
        return hasher.visitJsonValue ((String)value.getValue ());
    }

    @Override
    public Object visitInt64 ()
    {
        return hasher.visitInt64Value (value.getValue () != null ? ((Number)value.getValue ()).longValue () : null);
    }
    
}
