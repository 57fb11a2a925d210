/*
 * Handles the Open in Collection Tab item: after refreshing the owner, it passes the target on
 * only while MongoDB Shell is the chosen language and the target is a FindQuery.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.mongoquery.FindQuery;

class OpenInCollectionListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    OpenInCollectionListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
        if (owner.isShellSelected() && owner.codeTarget instanceof FindQuery) {
            owner.openInCollection();
        }
    }

}
