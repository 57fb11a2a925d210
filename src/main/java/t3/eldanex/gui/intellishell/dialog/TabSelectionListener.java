package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the script task tab's tool bar in step with the selected tab: the overview or a unit.
 */
class TabSelectionListener extends SelectionAdapter {

    final IntelliShellScriptTab owner;

    TabSelectionListener(IntelliShellScriptTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Runs on every tab switch, so the tool bar matches the overview or the selected unit.
        owner.updateToolbarState();
    }
}
