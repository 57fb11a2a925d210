/*
 * Mouse adapter that calls open() on its ImportNodeOwner for each double-click, without looking at
 * the event's position or button.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class SourceDoubleClickOpen extends MouseAdapter {

  final ImportNodeOwner owner;

  SourceDoubleClickOpen(ImportNodeOwner owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(final MouseEvent e) {
    owner.open();
  }
}
