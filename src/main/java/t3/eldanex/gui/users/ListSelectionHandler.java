/*
 * Opens the role whose list entry was selected, passing the item's text to the panel.
 */
package t3.eldanex.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ListSelectionHandler extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
        int selectionIndex = panel.list.getSelectionIndex();
        // An index of -1 means nothing is selected, so no role is opened.
        if (selectionIndex < 0) {
            return;
        }

        String role = panel.list.getItem(selectionIndex);
        panel.openRole(role);
    }

    final RoleListPanel panel;

    ListSelectionHandler(RoleListPanel panel) {
        this.panel = panel;
    }
}
