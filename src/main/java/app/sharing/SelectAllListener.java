/*
 * Checks every item the host's content provider returns when the selection event fires.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.schema.CheckState;
import app.explorer.tree.TreeNode;

class SelectAllListener extends SelectionAdapter {

    final DocumentException host;

    SelectAllListener(DocumentException host) {
        super();
        this.host = host;
    }

    public void widgetSelected(SelectionEvent e) {
        // The loop runs over a snapshot copy, so changes that setCheckState makes to the
        // provider's collection cannot disturb it.
        List<TreeNode> all = new ArrayList<>(host.contentProvider.getItems());
        for (TreeNode n : all) {
            host.checkStateManager.setCheckState(n, CheckState.CHECKED);
        }
    }
}
