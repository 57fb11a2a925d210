/*
 * Shows the tab's results only when the selected item is the tab's results item; a selection of
 * any other item is ignored.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ItemSelectionListener extends SelectionAdapter {

    final SqlTab tab;

    ItemSelectionListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (event.item == tab.resultsTab) {
            tab.showResults();
        }
    }
}
