/*
 * Resolves one SqlType to its native column type for whichever database dialect a SqlFormat
 * represents. SqlFormat.visit calls the visit method matching its dialect, which forwards the
 * stored type, format and options to the matching SqlType mapping method. The result comes back as
 * an Object that SqlType.toNativeType casts to NativeTypeSpec.
 */
package veltavio.tosql;

import app.veltavio.SqlFormat;
import app.veltavio.SqlFormatVisitor;

class DialectTypeResolver implements SqlFormatVisitor
{

    final SqlType sqlType;

    /**
     * May be null; the SqlType mappings then skip the custom native type check.
     */
    final SqlObject options;

    final SqlFormat format;

    DialectTypeResolver (
        SqlType type,
        SqlFormat format,
        SqlObject options
    )
    {
        sqlType = type;
        this.format = format;
        this.options = options;
    }

    public NativeTypeSpec mySqlType ()
    {
        return sqlType.toMySqlType (format, options);
    }

    public NativeTypeSpec microsoftSqlType ()
    {
        return sqlType.toMicrosoftSqlType (format, options);
    }

    public NativeTypeSpec oracleSqlType ()
    {
        return sqlType.toOracleSqlType (format, options);
    }

    public NativeTypeSpec postgreSqlType ()
    {
        return sqlType.toPostgreSqlType (format, options);
    }

    /**
     * Uses the same mapping as microsoftSqlType, so the SQL Server and Microsoft SQL visits yield
     * the same type.
     */
    public NativeTypeSpec sqlServerType ()
    {
        return sqlType.toMicrosoftSqlType (format, options);
    }

    public NativeTypeSpec db2SqlType ()
    {
        return sqlType.toDB2SqlType (format, options);
    }

    @Override
    public Object visitDb2 ()
    {
        return db2SqlType ();
    }

    @Override
    public Object visitSqlServer ()
    {
        return sqlServerType ();
    }

    @Override
    public Object visitPostgreSql ()
    {
        return postgreSqlType ();
    }

    @Override
    public Object visitOracle ()
    {
        return oracleSqlType ();
    }

    @Override
    public Object visitMicrosoftSql ()
    {
        return microsoftSqlType ();
    }

    @Override
    public Object visitMySql ()
    {
        return mySqlType ();
    }

}
