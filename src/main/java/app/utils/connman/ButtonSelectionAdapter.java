/*
 * SWT selection listener bound to a single AuthenticationPanel, whose detailsSupplier field it
 * reads when the widget is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ButtonSelectionAdapter extends SelectionAdapter {
   final AuthenticationPanel owner;

   ButtonSelectionAdapter(AuthenticationPanel owner) {
      super();
      this.owner = owner;
   }

   public void widgetSelected(SelectionEvent event) {
      if (this.owner.detailsSupplier != null) {
      }

   }
}
