/*
 * Maps each SqlType to a PostgreSQL column type wrapped in a NativeTypeSpec. SqlType.visit selects
 * the visit method, which calls one helper per type. Only the JSON mapping depends on the
 * SqlFormat, whose isJsonTypeSupported setting decides between a real JSON column and a text
 * column.
 */
package veltavio.tosql;

import app.veltavio.SqlFormat;

class PostgreSqlTypeMapper implements SqlTypeVisitor
{
    
    final SqlType sqlType;
    
    /**
     * Consulted only by jsonType.
     */
    final SqlFormat format;
    
    PostgreSqlTypeMapper (
        SqlType sqlType,
        SqlFormat format
    )
    {
        this.sqlType = sqlType;
        this.format = format;
    }

    public NativeTypeSpec textType ()
    {
        return new NativeTypeSpec (sqlType, "TEXT");
    }

    public NativeTypeSpec booleanType ()
    {
        return new NativeTypeSpec (sqlType, "BOOLEAN");
    }

    public NativeTypeSpec byteaType ()
    {
        return new NativeTypeSpec (sqlType, "BYTEA");
    }

    public NativeTypeSpec uuidType ()
    {
        return new NativeTypeSpec (sqlType, "UUID");
    }

    public NativeTypeSpec timestampType ()
    {
        return new NativeTypeSpec (sqlType, "TIMESTAMP");
    }

    public NativeTypeSpec doubleType ()
    {
        // DOUBLE PRECISION is PostgreSQL's 8-byte float, matching Java's double.
        return new NativeTypeSpec (sqlType, "DOUBLE PRECISION");
    }

    public NativeTypeSpec intType ()
    {
        // INT is 4 bytes, matching INT32; INT64 goes to BIGINT instead.
        return new NativeTypeSpec (sqlType, "INT");
    }

    public NativeTypeSpec jsonType ()
    {
        // When JSON is supported the column is JSON. Otherwise it falls back to TEXT, with the
        // display string "TEXT (JSON)" recording that the text holds JSON while the native type
        // stays plain TEXT.
        if (format.isJsonTypeSupported ())
            return new NativeTypeSpec (sqlType, "JSON");
        else
            return new NativeTypeSpec (sqlType, "TEXT", "TEXT (JSON)");
    }

    public NativeTypeSpec bigIntType ()
    {
        return new NativeTypeSpec (sqlType, "BIGINT");
    }

    @Override
    public Object visitInt64 ()
    {
        return bigIntType ();
    }

    @Override
    public Object visitJson ()
    {
        return jsonType ();
    }

    @Override
    public Object visitInt32 ()
    {
        return intType ();
    }

    @Override
    public Object visitDouble ()
    {
        return doubleType ();
    }

    @Override
    public Object visitTimestamp ()
    {
        return timestampType ();
    }

    @Override
    public Object visitObjectId ()
    {
        return uuidType ();
    }

    @Override
    public Object visitBytes ()
    {
        return byteaType ();
    }

    @Override
    public Object visitBool ()
    {
        return booleanType ();
    }

    @Override
    public Object visitText ()
    {
        return textType ();
    }
    
}
