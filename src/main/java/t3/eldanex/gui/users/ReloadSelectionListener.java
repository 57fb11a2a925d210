/*
 * Selection handler that reloads the panel held by the given role panel, reached through its panel
 * field.
 */
package t3.eldanex.gui.users;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionListener extends SelectionAdapter {
    @Override
    public void widgetSelected(SelectionEvent event) {
        rolePanel.panel.reload();
    }

    final RolePanel rolePanel;

    ReloadSelectionListener(RolePanel rolePanel) {
        this.rolePanel = rolePanel;
    }
}
