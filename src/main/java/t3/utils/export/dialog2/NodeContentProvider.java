/*
 * A tree content provider whose input is a List of root entries; children come from each
 * ExportEntry, and a null child list counts as none.
 */
package t3.utils.export.dialog2;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.export.gui.wizard.ExportEntry;

class NodeContentProvider implements ITreeContentProvider {
   public Object[] getElements(Object input) {
      // The input must be a List, otherwise this cast throws.
      return ((List)input).toArray();
   }

   public Object[] getChildren(Object parent) {
      List children = ((ExportEntry)parent).getChildren();
      return children == null ? new Object[0] : children.toArray();
   }

   public Object getParent(Object element) {
      return null;
   }

   public boolean hasChildren(Object element) {
      return ((ExportEntry)element).hasChildren();
   }
}
