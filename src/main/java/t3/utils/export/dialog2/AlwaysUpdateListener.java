/*
 * When its widget is selected, sets the panel's shared updatePolicy field to always update and
 * does nothing else.
 */
package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class AlwaysUpdateListener extends SelectionAdapter {
   final TargetOptionsPanel page;

   AlwaysUpdateListener(TargetOptionsPanel page) {
      this.page = page;
   }

   public void widgetSelected(SelectionEvent event) {
      this.page.updatePolicy = UpdatePolicy.ALWAYS_UPDATE;
   }
}
