package t3.utils.export.sqlimport;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Double-click selects items.
 */
class SelectAllListener extends MouseAdapter {
  final PageReporter owner;

  SelectAllListener(PageReporter owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.selectItems();
  }
}
