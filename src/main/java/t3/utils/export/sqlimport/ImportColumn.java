/*
 * Holds the import settings for one source table column. The selected flag, target name and field
 * type can change after construction, while the key flag, source name and source column are fixed.
 * ColumnSet creates these objects, and the editing supports change them in place.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.schema.SourceColumn;
import app.utils.document.FieldType;

/**
 * Editable implementation of ImportItem for a column of the source table.
 */
class ImportColumn implements ImportItem {
  /**
   * Backs isChecked; ColumnSet.mergeTypes clears it when no saved spec matches the column name.
   */
  private boolean selected;
  private final boolean primaryKey;
  private final String name;
  private final SourceColumn sourceColumn;
  /**
   * Starts as the source column name in ColumnSet and is replaced by a saved spec or by editing in
   * the table.
   */
  private String targetName;
  private FieldType fieldType;

  public ImportColumn(
      boolean selected,
      boolean primaryKey,
      String name,
      SourceColumn sourceColumn,
      String targetName,
      FieldType fieldType) {
    this.selected = selected;
    this.primaryKey = primaryKey;
    this.name = name;
    this.sourceColumn = sourceColumn;
    this.targetName = targetName;
    this.fieldType = fieldType;
  }

  @Override
  public boolean isEditable() {
    return true;
  }

  @Override
  public boolean isChecked() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public boolean isPrimaryKey() {
    return primaryKey;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public SourceColumn getSourceColumn() {
    return sourceColumn;
  }

  @Override
  public String getTargetName() {
    return targetName;
  }

  public void setTargetName(String targetName) {
    this.targetName = targetName;
  }

  @Override
  public FieldType getFieldType() {
    return fieldType;
  }

  public void setFieldType(FieldType fieldType) {
    this.fieldType = fieldType;
  }
}
