/*
 * Forwards every selection of its widget to the target's performAction, so any ActionTarget can be
 * attached to an SWT control.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {
   final ActionTarget target;

   ActionSelectionAdapter(ActionTarget target) {
      super();
      this.target = target;
   }

   public void widgetSelected(SelectionEvent event) {
      this.target.performAction();
   }
}
