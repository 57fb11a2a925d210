package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Passes the state of the owner's second toggle to applySecondToggle each time it is selected.
 */
class SecondToggleListener extends SelectionAdapter {

    final EditorPanel owner;

    SecondToggleListener(EditorPanel owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.applySecondToggle(owner.secondToggle.getSelection());
    }
}
