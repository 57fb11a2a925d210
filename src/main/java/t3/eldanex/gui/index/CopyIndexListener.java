package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Copy button: keeps the selected index to paste it into another collection.
 */
class CopyIndexListener extends SelectionAdapter {

    final IndexManagerTab owner;

    CopyIndexListener(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.onCopyIndex();
    }
}
