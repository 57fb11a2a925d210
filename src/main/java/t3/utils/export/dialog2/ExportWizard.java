package t3.utils.export.dialog2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.export.UpdatePolicy;

class ExportWizard extends SelectionAdapter {
   final FieldSpecList page;

   ExportWizard(FieldSpecList page) {
      this.page = page;
   }

   /**
    * Sets the page's update policy to always update. This listener never resets it.
    */
   public void widgetSelected(SelectionEvent event) {
      this.page.updatePolicy = UpdatePolicy.ALWAYS_UPDATE;
   }
}
