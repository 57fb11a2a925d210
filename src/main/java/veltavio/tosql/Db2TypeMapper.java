package veltavio.tosql;


/**
 * Maps each SqlType to its IBM DB2 column type; DB2 has no boolean column, so BOOL is a SMALLINT. Every call returns a new spec carrying the SqlType it was built for.
 */
class Db2TypeMapper implements SqlTypeVisitor {

    final SqlType sqlType;


    Db2TypeMapper(SqlType sqlType) {
        this.sqlType = sqlType;

    }

    @Override
    public Object visitText() {
        return new NativeTypeSpec(sqlType, "CLOB");
    }

    @Override
    public Object visitBytes() {
        return new NativeTypeSpec(sqlType, "BLOB");
    }

    @Override
    public Object visitObjectId() {
        // Twelve bytes, the ObjectId length.
        return new NativeTypeSpec(sqlType, "CHAR(12) FOR BIT DATA");
    }

    @Override
    public Object visitTimestamp() {
        return new NativeTypeSpec(sqlType, "TIMESTAMP");
    }

    @Override
    public Object visitBool() {
        return new NativeTypeSpec(sqlType, "SMALLINT");
    }

    @Override
    public Object visitJson() {
        // Stored as CLOB, with a display string that marks the column as JSON.
        return new NativeTypeSpec(sqlType, "CLOB", "CLOB (JSON)");
    }

    @Override
    public Object visitDouble() {
        return new NativeTypeSpec(sqlType, "DOUBLE");
    }

    @Override
    public Object visitInt32() {
        return new NativeTypeSpec(sqlType, "INTEGER");
    }

    @Override
    public Object visitInt64() {
        return new NativeTypeSpec(sqlType, "BIGINT");
    }
}
