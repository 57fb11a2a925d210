package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Saves the tab's function to the database.
 */
class SaveFunctionListener extends SelectionAdapter {

    final JsFunctionTab tab;

    SaveFunctionListener(JsFunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Saving is left to the owner, which is given the whole tab.
        tab.owner.saveFunction(tab);
    }
}
