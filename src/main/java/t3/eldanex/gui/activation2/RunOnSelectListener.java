/*
 * Selection listener used by NoLicensePage that runs its action on each selection. A null action
 * is allowed; selections are then ignored.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunOnSelectListener extends SelectionAdapter {
    final Runnable action;
    final NoLicensePage owner;


    RunOnSelectListener(NoLicensePage owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (action != null) {
            action.run();
        }
    }
}
