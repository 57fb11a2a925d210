/*
 * Mouse adapter that calls reintroduce() on its SourceView for each double-click, ignoring the
 * event and all other mouse actions.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class CommitOnDoubleClick extends MouseAdapter {

  final SourceView owner;

  CommitOnDoubleClick(SourceView owner) {
    this.owner = owner;
  }

  @Override
  public void mouseDoubleClick(MouseEvent e) {
    owner.reintroduce();
  }
}
