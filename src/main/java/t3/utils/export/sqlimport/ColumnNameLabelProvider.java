/*
 * Labels the column-name cell, putting an asterisk before primary-key items and giving them a
 * fixed tooltip; other items keep the base provider's tooltip.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ColumnNameLabelProvider extends ColumnLabelProvider {
  @Override
  public String getText(Object element) {
    ImportItem importItem = (ImportItem) element;
    if (importItem.isPrimaryKey()) {
      // A key column id is shown as "* id".
      return "* " + importItem.getName();
    }
    return importItem.getName();
  }

  @Override
  public String getToolTipText(Object element) {
    if (((ImportItem) element).isPrimaryKey()) {
      return "PRIMARY KEY";
    }
    return super.getToolTipText(element);
  }
}
