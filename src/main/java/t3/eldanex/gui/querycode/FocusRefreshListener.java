/*
 * Calls the owner widget's refresh hook each time the code editor gains focus; only the second
 * QueryCodeWidget constructor registers it.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusRefreshListener extends FocusAdapter {
    final QueryCodeWidget owner;

    FocusRefreshListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void focusGained(FocusEvent e) {
        owner.refresh();
    }

}
