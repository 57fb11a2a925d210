/*
 * Sets the change source dialog's policy to never update and turns its auto update flag off, so
 * both fields agree.
 */
package t3.utils.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NeverUpdateListener extends SelectionAdapter {

    final ChangeSourceDialog owner;

    NeverUpdateListener(ChangeSourceDialog changeSourceDialog) {
        owner = changeSourceDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        owner.updatePolicy = t3.utils.export.UpdatePolicy.NEVER_UPDATE;
        owner.autoUpdate = false;
    }
}
