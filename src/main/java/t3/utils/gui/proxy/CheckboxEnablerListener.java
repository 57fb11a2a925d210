/*
 * Keeps the owner's dependent control enabled exactly while its enable button is checked,
 * re-evaluated on each selection event.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxEnablerListener extends SelectionAdapter {
    final CheckboxEnabler owner;

    CheckboxEnablerListener(CheckboxEnabler owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        super.widgetSelected(e);
        owner.dependentControl.setEnabled(owner.enableButton.getSelection());
    }
}
