/*
 * Closes the JSON editor dialog when Escape is pressed in the editor, clearing doit so the key
 * goes no further; the dialog may still veto closing.
 */
package t3.utils.jsoneditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EscapeKeyListener
        extends KeyAdapter {

    final JsonEditorDialog dialog;

    EscapeKeyListener(JsonEditorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyPressed(final KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
            e.doit = false;
            dialog.close();
        }
    }

}
