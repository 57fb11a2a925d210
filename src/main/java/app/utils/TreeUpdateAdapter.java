/*
 * On both expand and collapse, asks UiThread to run an update of the item's data element in the
 * owner's tree viewer. Passing null as the changed properties asks for a full update of that
 * element.
 */
package app.utils;

import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;

import t3.utils.swt.UiThread;

class TreeUpdateAdapter extends TreeAdapter {

  final TreeViewHost owner;

  TreeUpdateAdapter(TreeViewHost treeViewHost) {
    this.owner = treeViewHost;
  }

  @Override
  public void treeCollapsed(TreeEvent e) {
    UiThread.execute(e.item, () -> {
      owner.treeViewer.update(e.item.getData(), null);
    });
  }

  @Override
  public void treeExpanded(TreeEvent e) {
    UiThread.execute(e.item, () -> {
      owner.treeViewer.update(e.item.getData(), null);
    });
  }
}
