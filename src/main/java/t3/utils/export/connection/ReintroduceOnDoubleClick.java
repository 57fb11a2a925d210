/*
 * Mouse adapter that forwards each double-click to the stored ReintroduceListener's reintroduce();
 * it ignores the event details and all other mouse events.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class ReintroduceOnDoubleClick extends MouseAdapter {

  final ReintroduceListener owner;

  ReintroduceOnDoubleClick(ReintroduceListener e) {
    this.owner = e;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.reintroduce();
  }
}
