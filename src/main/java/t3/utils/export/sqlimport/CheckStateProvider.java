/*
 * Supplies checkbox state for the column viewer from each ImportItem: checked mirrors isChecked,
 * and items that cannot be edited are drawn grayed.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider {
  final SqlImportPage owner;

  CheckStateProvider(SqlImportPage owner) {
    this.owner = owner;
  }

  @Override
  public boolean isChecked(Object element) {
    return ((ImportItem) element).isChecked();
  }

  @Override
  public boolean isGrayed(Object element) {
    return !((ImportItem) element).isEditable();
  }
}
