/*
 * On selection, disables the dialog's first and second buttons if they exist, enables the field
 * picker and stores its current item as the selected field, the reverse of ResetSelectionListener.
 * The cast requires that item to be a PyloField or null.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.pylo.cache.PyloField;

class CollectionPickListener extends SelectionAdapter {
   final IncrementalExecutionDialog dialog;

   CollectionPickListener(IncrementalExecutionDialog dialog) {
      this.dialog = dialog;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.dialog.firstButton != null) {
         this.dialog.firstButton.setEnabled(false);
      }

      if (this.dialog.secondButton != null) {
         this.dialog.secondButton.setEnabled(false);
      }

      this.dialog.picker.setEnabled(true);
      this.dialog.selectedField = (PyloField)this.dialog.picker.getSelectedItem();
   }
}
