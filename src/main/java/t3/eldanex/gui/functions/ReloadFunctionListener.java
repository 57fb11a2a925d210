package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Reloads the tab's function from the database, dropping unsaved changes.
 */
class ReloadFunctionListener extends SelectionAdapter {

    final JsFunctionTab tab;

    ReloadFunctionListener(JsFunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Unsaved edits are replaced without asking; a tab never saved has no name, so nothing
        // happens.
        tab.owner.reloadFunction(tab);
    }
}
