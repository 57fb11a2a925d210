/*
 * Mouse adapter that calls open() on its SourceView for every double-click and ignores all other
 * mouse events.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ActivateOnDoubleClick extends MouseAdapter {

  final SourceView owner;

  ActivateOnDoubleClick(SourceView owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.open();
  }
}
