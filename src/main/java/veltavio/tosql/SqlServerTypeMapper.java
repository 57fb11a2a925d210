package veltavio.tosql;


/**
 * Maps each SqlType to its Microsoft SQL Server column type; JSON is kept in NVARCHAR(MAX), which is how SQL Server stores JSON text. Every call returns a new spec carrying the SqlType it was built for.
 */
class SqlServerTypeMapper implements SqlTypeVisitor {

    final SqlType sqlType;


    SqlServerTypeMapper(SqlType sqlType) {
        this.sqlType = sqlType;

    }

    @Override
    public Object visitText() {
        return new NativeTypeSpec(sqlType, "NVARCHAR(MAX)");
    }

    @Override
    public Object visitBytes() {
        return new NativeTypeSpec(sqlType, "VARBINARY(MAX)");
    }

    @Override
    public Object visitObjectId() {
        // Twelve bytes, the ObjectId length.
        return new NativeTypeSpec(sqlType, "BINARY(12)");
    }

    @Override
    public Object visitTimestamp() {
        return new NativeTypeSpec(sqlType, "DATETIME2");
    }

    @Override
    public Object visitBool() {
        return new NativeTypeSpec(sqlType, "BIT");
    }

    @Override
    public Object visitJson() {
        return new NativeTypeSpec(sqlType, "NVARCHAR(MAX)", "NVARCHAR(MAX) (JSON)");
    }

    @Override
    public Object visitDouble() {
        return new NativeTypeSpec(sqlType, "FLOAT");
    }

    @Override
    public Object visitInt32() {
        return new NativeTypeSpec(sqlType, "INT");
    }

    @Override
    public Object visitInt64() {
        return new NativeTypeSpec(sqlType, "BIGINT");
    }
}
