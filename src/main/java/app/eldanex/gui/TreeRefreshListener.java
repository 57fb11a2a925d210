/*
 * Tree listener that schedules a refresh of the owner's tree after every expand or collapse,
 * posting it through the tree control's display.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.widgets.Display;

class TreeRefreshListener implements TreeListener {
   final DataManager owner;

   TreeRefreshListener(DataManager owner) {
      this.owner = owner;
   }

   @Override
   public void treeCollapsed(TreeEvent e) {
      Display display = owner.tree.getControl().getDisplay();
      // asyncExec queues the refresh to run after the current event handling returns, not inside
      // the expand or collapse callback.
      display.asyncExec(() -> owner.refreshTree());
   }

   @Override
   public void treeExpanded(TreeEvent e) {
      Display display = owner.tree.getControl().getDisplay();
      display.asyncExec(() -> owner.refreshTree());
   }
}
