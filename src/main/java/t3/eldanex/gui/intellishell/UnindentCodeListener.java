package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes one level of indentation from the selected lines of the tool bar's editor.
 */
class UnindentCodeListener extends SelectionAdapter {

    final EditorToolbar owner;

    UnindentCodeListener(EditorToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The tool bar's editor does the unindenting. This listener only forwards the click.
        owner.editor.execute();
    }
}
