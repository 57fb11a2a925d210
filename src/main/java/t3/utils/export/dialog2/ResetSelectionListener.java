/*
 * Undoes a field pick. It re-enables the first and second buttons if they exist, clears the
 * selected field and disables the picker.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {
   final IncrementalExecutionDialog dialog;

   ResetSelectionListener(IncrementalExecutionDialog dialog) {
      this.dialog = dialog;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.dialog.firstButton != null) {
         this.dialog.firstButton.setEnabled(true);
         this.dialog.lastText = this.dialog.firstButton.getText();
      }

      if (this.dialog.secondButton != null) {
         this.dialog.secondButton.setEnabled(true);
         // When both buttons exist this assignment runs last, so lastText ends up holding the
         // second button's text.
         this.dialog.lastText = this.dialog.secondButton.getText();
      }

      this.dialog.selectedField = null;
      this.dialog.picker.setEnabled(false);
   }
}
