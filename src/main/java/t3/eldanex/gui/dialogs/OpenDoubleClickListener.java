/*
 * Opens the `QueryManagerTree`'s current selection through `owner.open()` on every mouse
 * double-click, whatever the button or position.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenDoubleClickListener extends MouseAdapter {
    final QueryManagerTree owner;

    OpenDoubleClickListener(QueryManagerTree queryManagerTree) {
        this.owner = queryManagerTree;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.open();
    }
}
