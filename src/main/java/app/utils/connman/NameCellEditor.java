/*
 * Inline editor for the name cell of NameValuePair rows; it keeps names non-empty and distinct
 * among the owner's pairs.
 */
package app.utils.connman;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.TableViewer;

import t3.utils.widgets.EditingSupportBase;

class NameCellEditor extends EditingSupportBase {
   final TagOwner owner;

   NameCellEditor(TagOwner owner, TableViewer viewer) {
      super(viewer);
      this.owner = owner;
   }

   protected Object getValue(Object element) {
      return !(element instanceof NameValuePair) ? "" : ((NameValuePair)element).name;
   }

   /**
    * An empty or taken name is ignored and the old name stays. The check includes the edited row,
    * so re-entering its own name does nothing. With pairs "a" and "b", renaming "a" to "b" is
    * dropped, while "c" is stored and the row refreshed.
    */
   protected void setValue(Object element, Object value) {
      if (element instanceof NameValuePair) {
         String name = String.valueOf(value);
         if (this.isUniqueName(name)) {
            ((NameValuePair)element).name = name;
            this.getViewer().update(element, null);
         }
      }
   }

   private boolean isUniqueName(String name) {
      if (name.isEmpty()) {
         return false;
      } else {
         Iterator<NameValuePair> iterator = this.owner.pairs.iterator();

         NameValuePair item;
         do {
            if (!iterator.hasNext()) {
               return true;
            }

            item = iterator.next();
         } while(!item.name.equals(name));

         return false;
      }
   }
}
