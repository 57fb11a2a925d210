package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The View details button: shows the selected index read-only.
 */
class ViewDetailsListener extends SelectionAdapter {

    final IndexManagerTab owner;

    ViewDetailsListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onViewDetails();
    }
}
