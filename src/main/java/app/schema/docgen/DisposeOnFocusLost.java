/*
 * Focus listener that closes an ArrayIndexHelpDialog by disposing its shell as soon as the watched
 * widget loses focus.
 */
package app.schema.docgen;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class DisposeOnFocusLost extends FocusAdapter {
    final ArrayIndexHelpDialog dialog;

    DisposeOnFocusLost(final ArrayIndexHelpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void focusLost(final FocusEvent e) {
        this.dialog.shell.dispose();
    }
}
