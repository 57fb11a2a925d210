package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the tab's function from the database.
 */
class RemoveFunctionListener extends SelectionAdapter {

    final JsFunctionTab tab;

    RemoveFunctionListener(JsFunctionTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The owner does the removing; this listener only ties the button to the tab it belongs
        // to.
        tab.owner.removeFunction(tab);
    }
}
