/*
 * Calls `owner.open()` on the `QueryManagerTree` whenever its widget reports a selection event.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter {
    final QueryManagerTree owner;

    OpenSelectionListener(QueryManagerTree queryManagerTree) {
        this.owner = queryManagerTree;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.open();
    }
}
