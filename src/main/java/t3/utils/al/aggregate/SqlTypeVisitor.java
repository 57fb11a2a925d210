/*
 * Translates a column's metadata type into the SQL type used to bind a parameter. As a
 * ValueReader, each for callback delegates to a matching helper that returns one SqlType constant.
 * Both forDouble and forDoubleValue produce DOUBLE, so the two metadata kinds bind the same way.
 * QueryExecutor creates one visitor per bound value and casts the returned Object to SqlType.
 */
package t3.utils.al.aggregate;

import t3.veltavio.model.ValueReader;
import veltavio.tosql.SqlType;

class SqlTypeVisitor implements ValueReader
{
    final QueryExecutor owner;

    SqlTypeVisitor(QueryExecutor owner)
    {
        this.owner = owner;
    }

    public SqlType textType()
    {
        return SqlType.TEXT;
    }

    public SqlType boolType()
    {
        return SqlType.BOOL;
    }

    public SqlType bytesType()
    {
        return SqlType.BYTES;
    }

    public SqlType timestampType()
    {
        return SqlType.TIMESTAMP;
    }

    public SqlType doubleType()
    {
        return SqlType.DOUBLE;
    }

    public SqlType int32Type()
    {
        return SqlType.INT32;
    }

    public SqlType jsonType()
    {
        return SqlType.JSON;
    }

    public SqlType int64Type()
    {
        return SqlType.INT64;
    }

    /**
     * Kept separate from doubleType but returns the same constant.
     */
    public SqlType doubleValueType()
    {
        return SqlType.DOUBLE;
    }

    @Override
    public Object forDoubleValue()
    {

        return doubleValueType();
    }

    @Override
    public Object forInt64()
    {

        return int64Type();
    }

    @Override
    public Object forJson()
    {

        return jsonType();
    }

    @Override
    public Object forInt32()
    {

        return int32Type();
    }

    @Override
    public Object forDouble()
    {

        return doubleType();
    }

    @Override
    public Object forTimestamp()
    {

        return timestampType();
    }

    @Override
    public Object forBytes()
    {
        return bytesType();
    }

    @Override
    public Object forBool()
    {
        return boolType();
    }

    @Override
    public Object forText()
    {
        return textType();
    }
}
