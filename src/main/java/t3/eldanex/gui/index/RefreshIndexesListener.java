package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh button: reads the index list again, keeping the selected index selected.
 */
class RefreshIndexesListener extends SelectionAdapter {

    final IndexManagerTab owner;

    RefreshIndexesListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refreshIndexList(null);
    }
}
