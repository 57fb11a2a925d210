/*
 * Adapts a column node to a path field spec: the path is the referenced field name, the column
 * type comes from the node, and the alias is the field name given at construction.
 */
package t3.utils.al.aggregate;

import t3.veltavio.options.PathFieldSpec;
import t3.utils.dataset.ColumnNode;
import app.utils.document.FieldType;

class ColumnSpec implements PathFieldSpec
{
    final ColumnNode spec;
    final String fieldName;

    ColumnSpec(ColumnNode p, String fieldName)
    {
        this.spec = p;
        this.fieldName = fieldName;
    }

    @Override
    public String getPath()
    {
        return spec.getReference().getFieldName();
    }

    @Override
    public FieldType getColumnType()
    {
        return spec.getFieldType();
    }

    @Override
    public String getAlias()
    {
        return fieldName;
    }
}
