/*
 * Common view of a row in the column table, implemented here by the editable ImportColumn and the
 * read-only ColumnItem.
 */
package t3.utils.export.sqlimport;

import t3.veltavio.schema.SourceColumn;
import app.utils.document.FieldType;

public interface ImportItem {
  boolean isEditable();

  boolean isChecked();

  boolean isPrimaryKey();

  String getName();

  SourceColumn getSourceColumn();

  String getTargetName();

  FieldType getFieldType();
}
