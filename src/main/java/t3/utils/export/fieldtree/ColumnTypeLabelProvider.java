/*
 * Label provider for the column-type cell: a leaf field node shows its mapping type converted to a
 * native SQL type for the panel's current dialect, and a parent shows blank.
 */
package t3.utils.export.fieldtree;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class ColumnTypeLabelProvider extends ColumnLabelProvider
{
  final ColumnMappingPanel model;

  ColumnTypeLabelProvider(ColumnMappingPanel model)
  {
    this.model = model;
  }

  public String getText(Object element)
  {
    FieldNode fieldNode = (FieldNode) element;
    if (fieldNode.hasChildren())
      return ""; // entries with children have no column type
    return fieldNode.getMapping().type.toNativeSqlType(model.sqlDialect);
  }
}
