/*
 * Key handler for a tree. Pressing Escape deselects every item and hands the owning editor an
 * empty selection so it can update its toolbar. Other keys are ignored.
 */
package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Tree;

class ClearSelectionKeyListener extends KeyAdapter {

    final Tree tree;
    final ReschemaEditor editor;

    ClearSelectionKeyListener(ReschemaEditor owner, Tree tree) {
        super();
        this.editor = owner;
        this.tree = tree;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        if (e.keyCode == SWT.ESC) {
            tree.deselectAll();
            // The toolbar is refreshed as if nothing were selected, matching the cleared tree.
            editor.updateToolbarState(new StructuredSelection());
        }
    }
}
