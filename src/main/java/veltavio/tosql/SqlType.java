/*
 * Lists the logical column types a value can be converted to and turns each into a native column
 * type for a given database dialect. toNativeType sends a DialectTypeResolver to the SqlFormat,
 * which calls back into the dialect-specific method here. That method returns a custom type name
 * from the options if one is set; otherwise it visits this constant with the dialect's type
 * mapper. visit is the switch that lets SqlTypeVisitor implementations act on a constant without
 * their own switch.
 */
package veltavio.tosql;

import app.veltavio.SqlFormat;
import app.utils.document.FieldType;
import app.utils.Lifecycle;

public enum SqlType implements Lifecycle
{

    TEXT,
    BYTES,
    OBJECTID,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64;

    /**
     * Calls exactly the one visitor method named after this constant and returns its result
     * unchanged; the caller casts it to whatever that visitor produces.
     */
    public Object visit (SqlTypeVisitor v)
    {
        switch (this)
        {
            case BYTES:
                return v.visitBytes ();

            case DOUBLE:
                return v.visitDouble ();

            case INT32:
                return v.visitInt32 ();

            case INT64:
                return v.visitInt64 ();

            case JSON:
                return v.visitJson ();

            case TEXT:
                return v.visitText ();

            case TIMESTAMP:
                return v.visitTimestamp ();

            case BOOL:
                return v.visitBool ();

            case OBJECTID:
                return v.visitObjectId ();

            // Reached only by a constant that has no case above, so a new constant needs a case
            // here.
            default:
                throw new IllegalArgumentException ();
        }

    }

    /**
     * Field types not listed fall through to JSON as the catch-all; for example, NUMBER and
     * NUMBER_DECIMAL both become DOUBLE. A null type throws NullPointerException from the enum
     * switch.
     */
    public static SqlType getRecommendedSqlTypeForFieldType (FieldType type)
    {
        switch (type)
        {
            case BINARY:
                return BYTES;

            case NUMBER_LONG:
                return INT64;
            case NUMBER_INT:
                return INT32;
            case BOOLEAN:
                return BOOL;
            case NUMBER:
            case NUMBER_DECIMAL:
                return DOUBLE;
            case OBJECT_ID:
                return OBJECTID;
            case STRING:
            case CODE:
            case SYMBOL:
                return TEXT;
            case DATE:
            case TIMESTAMP:
                return TIMESTAMP;
            default:
                return JSON;
        }
    }

    /**
     * Passes null options, so a custom native type can never apply through this overload.
     */
    public String toNativeSqlType (SqlFormat format)
    {
        return toNativeType (format, null).getNativeSqlType ();
    }

    public String toNativeSqlType (SqlFormat format, SqlObject options)
    {
        return toNativeType (format, options).getNativeSqlType ();
    }

    /*
     * The display string may differ from the native type where that type stands in for one the database
     * lacks (e.g. "TEXT (JSON)") and tells which type it represents.
     */
    public String toNativeDisplayString (SqlFormat format)
    {
        return toNativeType (format, null).getDisplayString ();
    }

    public String toNativeDisplayString (SqlFormat format, SqlObject options)
    {
        return toNativeType (format, options).getDisplayString ();
    }

    public NativeTypeSpec toNativeType (SqlFormat format, SqlObject options)
    {
        // The cast holds because every visit method of DialectTypeResolver returns a
        // NativeTypeSpec.
        return (NativeTypeSpec)format.visit (new DialectTypeResolver (this, format, options));
    }

    final NativeTypeSpec toDB2SqlType (SqlFormat format, SqlObject options)
    {
        // A custom native type set on the options takes precedence over the dialect mapper, for
        // every dialect alike.
        if (options != null && options.hasCustomNativeType ())
            return getCustomNativeType (options);

        return (NativeTypeSpec)visit (new Db2TypeMapper (this));
    }

    final NativeTypeSpec toMicrosoftSqlType (SqlFormat format, SqlObject options)
    {
        if (options != null && options.hasCustomNativeType ())
            return getCustomNativeType (options);

        return (NativeTypeSpec)visit (new SqlServerTypeMapper (this));
    }

    final NativeTypeSpec toMySqlType (SqlFormat format, SqlObject options)
    {
        if (options != null && options.hasCustomNativeType ())
            return getCustomNativeType (options);

        return (NativeTypeSpec)visit (new MySqlTypeMapper (this, format));
    }

    final NativeTypeSpec toOracleSqlType (SqlFormat format, SqlObject options)
    {
        if (options != null && options.hasCustomNativeType ())
            return getCustomNativeType (options);

        return (NativeTypeSpec)visit (new OracleTypeMapper (this));
    }

    final NativeTypeSpec toPostgreSqlType (SqlFormat format, SqlObject options)
    {
        if (options != null && options.hasCustomNativeType ())
            return getCustomNativeType (options);

        return (NativeTypeSpec)visit (new PostgreSqlTypeMapper (this, format));
    }

    private NativeTypeSpec getCustomNativeType (SqlObject options)
    {
        // A custom type's display string equals its name, since the two-argument constructor uses
        // the name for both.
        return new NativeTypeSpec (this, options.getCustomNativeTypeName ());
    }

}
