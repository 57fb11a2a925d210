/*
 * Wraps one PathFieldSpec as a fixed ImportItem that is not editable, is checked, is not a primary
 * key and has no source column.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.options.PathFieldSpec;
import t3.veltavio.schema.SourceColumn;
import app.utils.document.FieldType;

/**
 * Read-only, always checked implementation of ImportItem backed by a field spec.
 */
class ColumnItem implements ImportItem {
  final ColumnSource owner;
  final PathFieldSpec column;

  ColumnItem(ColumnSource owner, PathFieldSpec column) {
    this.owner = owner;
    this.column = column;
  }

  @Override
  public boolean isEditable() {
    return false;
  }

  @Override
  public boolean isChecked() {
    return true;
  }

  @Override
  public boolean isPrimaryKey() {
    return false;
  }

  @Override
  public String getName() {
    // The spec's path becomes the item name, while the spec's own name becomes the target name.
    return column.getPath();
  }

  @Override
  public SourceColumn getSourceColumn() {
    // A null here makes SourceColumnLabelProvider show an empty cell for this row.
    return null;
  }

  @Override
  public String getTargetName() {
    return column.getName();
  }

  @Override
  public FieldType getFieldType() {
    return column.getType();
  }
}
