package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * KeyListener that triggers OK on the owning {@link ListPickerDialog} when the user presses Enter.
 */
class EnterKeyListener extends KeyAdapter {
    final ListPickerDialog owner;

    EnterKeyListener(ListPickerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Both the main Enter key and keypad Enter confirm; other keys are ignored.
        if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
            owner.okPressed();
        }
    }
}
