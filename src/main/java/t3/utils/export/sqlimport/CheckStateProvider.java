package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.ICheckStateProvider;

class CheckStateProvider implements ICheckStateProvider {
  final PageReporter owner;

  CheckStateProvider(PageReporter owner) {
    this.owner = owner;
  }

  @Override
  public boolean isChecked(Object element) {
    return ((ImportItem) element).isChecked();
  }

  @Override
  public boolean isGrayed(Object element) {
    // Read-only items are drawn grayed.
    return !((ImportItem) element).isEditable();
  }
}
