/*
 * On selection, reapplies the owner's writer using that writer's own current settings, re-running
 * apply without changing any value.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionListener extends SelectionAdapter {
   final OptionsSection owner;

   RefreshSelectionListener(OptionsSection owner) {
      this.owner = owner;
   }

   public void widgetSelected(SelectionEvent event) {
      this.owner.writer.apply(this.owner.writer.getSettings());
   }
}
