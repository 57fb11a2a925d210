package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the owner's first toggle to applyFirstToggle each time it is selected.
 */
class FirstToggleListener extends SelectionAdapter {

    final EditorPanel owner;

    FirstToggleListener(EditorPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applyFirstToggle(owner.firstToggle.getSelection());
    }
}
