/*
 * Mouse adapter that calls reintroduce() on the given ReintroduceListener for each double-click;
 * single clicks and other mouse events do nothing.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class DoubleClickOpener extends MouseAdapter {

  final ReintroduceListener owner;

  DoubleClickOpener(ReintroduceListener target) {
    this.owner = target;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.reintroduce();
  }
}
