/*
 * Forwards each mouse double-click on its widget to `owner.open()` on the `QueryManagerTree`.
 */
package t3.eldanex.gui.dialogs;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class OpenMouseListener extends MouseAdapter {
    final QueryManagerTree owner;
    OpenMouseListener(QueryManagerTree queryManagerTree) {
        this.owner = queryManagerTree;
    }

    @Override
    public void mouseDoubleClick(MouseEvent e) {
        owner.open();
    }
}
