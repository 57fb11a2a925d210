package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Refresh button: reads the index list again, keeping the selected index selected.
 */
class EditorPanel extends SelectionAdapter {

    final IndexManagerTab owner;

    EditorPanel(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Null is passed, as the context menu's Refresh does, so both refresh alike.
        owner.refreshIndexList(null);
    }
}
