/*
 * Maps each SqlType to a fixed Oracle column type, returned as a NativeTypeSpec tied to the type
 * being mapped. SqlType.visit picks the visit method, which calls one helper per Oracle type.
 * Unlike the PostgreSQL mapper, no format setting changes the result.
 */
package veltavio.tosql;

class OracleTypeMapper implements SqlTypeVisitor
{
    
    final SqlType sqlType;
    
    OracleTypeMapper (SqlType sqlType)
    {
        this.sqlType = sqlType;
    }

    public NativeTypeSpec clobType ()
    {
        return new NativeTypeSpec (sqlType, "CLOB");
    }

    public NativeTypeSpec charType ()
    {
        return new NativeTypeSpec (sqlType, "CHAR(1)");
    }

    public NativeTypeSpec blobType ()
    {
        return new NativeTypeSpec (sqlType, "BLOB");
    }

    public NativeTypeSpec rawType ()
    {
        // Twelve bytes fits an ObjectId exactly, matching the 12-byte arrays built by
        // SqlValues.padToObjectIdLength.
        return new NativeTypeSpec (sqlType, "RAW(12)");
    }

    public NativeTypeSpec timestampType ()
    {
        return new NativeTypeSpec (sqlType, "TIMESTAMP");
    }

    public NativeTypeSpec binaryDoubleType ()
    {
        return new NativeTypeSpec (sqlType, "BINARY_DOUBLE");
    }

    public NativeTypeSpec numberIntType ()
    {
        // Ten digits cover the whole int range, whose largest value, 2147483647, has ten digits.
        return new NativeTypeSpec (sqlType, "NUMBER(10,0)");
    }

    public NativeTypeSpec clobJsonType ()
    {
        // Stored as CLOB but displayed as "CLOB (JSON)" so the JSON meaning stays visible.
        return new NativeTypeSpec (sqlType, "CLOB", "CLOB (JSON)");
    }

    public NativeTypeSpec numberBigIntType ()
    {
        // Nineteen digits cover the long range, up to 9223372036854775807.
        return new NativeTypeSpec (sqlType, "NUMBER(19,0)");
    }

    @Override
    public Object visitInt64 ()
    {
        return numberBigIntType ();
    }

    @Override
    public Object visitJson ()
    {
        return clobJsonType ();
    }

    @Override
    public Object visitInt32 ()
    {
        return numberIntType ();
    }

    @Override
    public Object visitDouble ()
    {
        return binaryDoubleType ();
    }

    @Override
    public Object visitTimestamp ()
    {
        return timestampType ();
    }

    @Override
    public Object visitObjectId ()
    {
        return rawType ();
    }

    @Override
    public Object visitBytes ()
    {
        return blobType ();
    }

    @Override
    public Object visitBool ()
    {
        return charType ();
    }

    @Override
    public Object visitText ()
    {
        return clobType ();
    }
    
}
