package t3.eldanex.gui.index;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The Hide index button: hides the selected index, or unhides it when hidden.
 */
class HideIndexAction extends SelectionAdapter {

    final IndexManagerTab owner;

    HideIndexAction(IndexManagerTab owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The current selection may be null; whether to hide or unhide is left to the owner.
        owner.onHideIndex(owner.selectedIndex);
    }
}
