/*
 * A cell label provider whose update does nothing, so cells keep whatever content they already
 * have.
 */
package t3.utils.export.dialog2;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;

class NoOpCellLabelProvider extends CellLabelProvider {
   final ChartWriter owner;

   NoOpCellLabelProvider(ChartWriter owner) {
      this.owner = owner;
   }

   public void update(ViewerCell cell) {
   }
}
