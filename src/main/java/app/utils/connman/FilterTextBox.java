package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import app.utils.gui.ValidatedText;
import t3.utils.swt.UiThread;

/**
 * The filter field of the connection manager: a search field of limited length; the down arrow
 * or Enter moves on to the connections that match, selecting the first when none is selected.
 */
class FilterTextBox extends ValidatedText {

    final ConnectionManagerView owner;

    FilterTextBox(final ConnectionManagerView owner, final Composite parent, final String prompt, final int maxLength) {
        super(parent, prompt, SWT.SINGLE | SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
        this.owner = owner;
        // Typed and pasted text is cut to maxLength characters.
        setTextLimit(maxLength);
        addListener(SWT.KeyDown, event -> {
            if (event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
                final Tree tree = owner.getTree();
                // With no tree or an empty tree the key keeps its normal effect in the field.
                if (UiThread.isDisposed(tree) || tree.getItemCount() == 0) {
                    return;
                }
                if (tree.getSelectionCount() == 0) {
                    // Setting the selection from code fires no selection event, so listeners are
                    // told here. An existing selection is kept.
                    tree.setSelection(tree.getItem(0));
                    owner.notifySelectionChanged();
                }
                tree.setFocus();
                // The key is consumed so that it does not also act in the text field.
                event.doit = false;
            }
        });
    }
}
