/*
 * Handles the choice between hiding and keeping incremental execution on the target options page,
 * writing the outcome to the page's incrementalVisible flag.
 */
package t3.utils.export.dialog2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

import t3.utils.gui.dialogs.MessageDialogs;

class IncrementalExecutionListener extends SelectionAdapter {
   final Button hideButton;
   final Button keepButton;
   final TargetOptionsPanel page;

   IncrementalExecutionListener(TargetOptionsPanel page, Button hideButton, Button keepButton) {
      this.page = page;
      this.hideButton = hideButton;
      this.keepButton = keepButton;
   }

   public void widgetSelected(SelectionEvent event) {
      // Only the hide button triggers any work; selecting keep leaves the flag as it is here.
      if (this.hideButton.getSelection()) {
         // When units already use incremental execution, hiding needs confirmation. Declining
         // restores visibility and moves the selection back from the hide button to the keep
         // button, so the buttons match the flag.
         if (this.page.hasIncrementalUnits) {
            if (MessageDialogs.confirm(this.page.getShell(), "Hide Incremental Execution", "Some of your export units have Incremental Execution configured. Hiding Incremental Execution will disable any existing unit configuration.\n\nWould you like to continue?", IDialogConstants.OK_LABEL)) {
               this.page.incrementalVisible = false;
            } else {
               this.page.incrementalVisible = true;
               this.hideButton.setSelection(false);
               this.keepButton.setSelection(true);
            }
         } else {
            this.page.incrementalVisible = false;
         }
      }

   }
}
