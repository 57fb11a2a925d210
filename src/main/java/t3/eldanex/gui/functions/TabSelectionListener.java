/*
 * Selection handler that asks the owner of a JsFunctionTab to select that tab whenever the tab's
 * widget is selected.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TabSelectionListener extends SelectionAdapter {

    TabSelectionListener(JsFunctionTab tab) {
        super();
        this.tab = tab;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        tab.owner.selectTab(tab );
    }
    
    final JsFunctionTab tab;
}
