/*
 * Shows an item's field type by its description, or Autodetect for UNDEFINED, which is the same
 * label the type editor uses for that value.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.FieldType;

public class FieldTypeLabelProvider extends ColumnLabelProvider {
  @Override
  public String getText(Object element) {
    ImportItem importItem = (ImportItem) element;
    FieldType fieldType = importItem.getFieldType();
    if (fieldType == FieldType.UNDEFINED) {
      return "Autodetect";
    }
    return fieldType.getDescription();
  }
}
