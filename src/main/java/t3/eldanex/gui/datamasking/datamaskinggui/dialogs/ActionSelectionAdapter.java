package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The toolbar's "Remove collection" item: removes the selected collection.
 */
class ActionSelectionAdapter extends SelectionAdapter {

    final CollectionTreeToolBar toolBar;

    ActionSelectionAdapter(CollectionTreeToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Only forwards the click; the toolbar works on whatever collection is selected at that
        // moment.
        toolBar.handleSelection();
    }
}
