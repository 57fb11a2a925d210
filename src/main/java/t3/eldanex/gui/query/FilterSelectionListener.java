/*
 * Refreshes the value search tab after a filter selection. It first calls the SelectionAdapter
 * base method, which does nothing by default.
 */
package t3.eldanex.gui.query;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterSelectionListener extends SelectionAdapter {
    final ValueSearchTab owner;

    FilterSelectionListener(ValueSearchTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        owner.refresh();
    }
}
