/*
 * Selection handler that saves the role editor and then refreshes its view, so the view shows what
 * was just saved.
 */
package t3.eldanex.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.save();
        panel.updateView();
    }

    final RoleEditor panel;

    ApplyListener(RoleEditor panel) {
        this.panel = panel;
    }
}
