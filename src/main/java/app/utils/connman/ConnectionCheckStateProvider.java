/*
 * Supplies each element's check state by testing membership in the highlighter's
 * checkedConnections; no element is ever shown grayed.
 */
package app.utils.connman;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ConnectionCheckStateProvider implements ICheckStateProvider {
   final ConnectionHighlighter owner;

   ConnectionCheckStateProvider(ConnectionHighlighter owner) {
      this.owner = owner;
   }

   public boolean isChecked(Object element) {
      return this.owner.checkedConnections.contains(element);
   }

   public boolean isGrayed(Object element) {
      return false;
   }
}
