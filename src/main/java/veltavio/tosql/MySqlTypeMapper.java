package veltavio.tosql;

import app.veltavio.SqlFormat;

/**
 * Maps each SqlType to its MySQL column type. Every call returns a new spec carrying the SqlType it was built for.
 */
class MySqlTypeMapper implements SqlTypeVisitor {

    final SqlType sqlType;
    final SqlFormat format;

    MySqlTypeMapper(SqlType sqlType, SqlFormat format) {
        this.sqlType = sqlType;
        this.format = format;
    }

    @Override
    public Object visitText() {
        return new NativeTypeSpec(sqlType, "LONGTEXT");
    }

    @Override
    public Object visitBytes() {
        return new NativeTypeSpec(sqlType, "LONGBLOB");
    }

    @Override
    public Object visitObjectId() {
        // Twelve bytes, the ObjectId length.
        return new NativeTypeSpec(sqlType, "BINARY(12)");
    }

    @Override
    public Object visitTimestamp() {
        return new NativeTypeSpec(sqlType, "DATETIME(3)");
    }

    @Override
    public Object visitBool() {
        return new NativeTypeSpec(sqlType, "BOOLEAN");
    }

    @Override
    public Object visitJson() {
        // When the format lacks JSON support, JSON falls back to a LONGTEXT column, and the display
        // string records that it holds JSON.
        if (format.isJsonTypeSupported()) {
            return new NativeTypeSpec(sqlType, "JSON");
        }
        return new NativeTypeSpec(sqlType, "LONGTEXT", "LONGTEXT (JSON)");
    }

    @Override
    public Object visitDouble() {
        return new NativeTypeSpec(sqlType, "DOUBLE");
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
