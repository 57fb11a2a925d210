/*
 * Leaf result holding either a mapped column value or the exception raised while mapping it. The
 * factories fill exactly one side. resolve returns the value, which is null for an exception
 * result, and the flags test the exception's type, so a value result reports neither.
 */
package t3.utils.al.aggregate;

import t3.utils.export.sql.ExportException;
import t3.utils.export.sql.EmptyDocumentException;
import t3.utils.export.sql.OmitDocumentException;

class ResultValue implements Result
{
    private final Object value;
    private final ExportException node;

    public ResultValue(Object value, ExportException node)
    {
        this.value = value;
        this.node = node;
    }

    static ResultValue ofValue(Object value)
    {
        return new ResultValue(value, null);
    }

    static ResultValue ofNode(ExportException node)
    {
        return new ResultValue(null, node);
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public Object resolve()
    {
        return value;
    }

    @Override
    public boolean isCursor()
    {
        return node instanceof OmitDocumentException;
    }

    @Override
    public boolean isRow()
    {
        return node instanceof EmptyDocumentException;
    }
}
