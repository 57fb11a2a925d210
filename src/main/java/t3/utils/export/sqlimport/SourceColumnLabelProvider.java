/*
 * Shows the item's source column through its toString, or an empty cell when there is none, as for
 * read-only ColumnItem rows.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import t3.veltavio.schema.SourceColumn;

public class SourceColumnLabelProvider extends ColumnLabelProvider {
  @Override
  public String getText(Object element) {
    ImportItem importItem = (ImportItem) element;
    SourceColumn sourceColumn = importItem.getSourceColumn();
    if (sourceColumn != null) {
      return sourceColumn.toString();
    }
    return "";
  }
}
