/*
 * Handles the Open in Aggregation Editor item: after refreshing the owner, it opens the target
 * only while MongoDB Shell is the chosen language and the target is an AggregateQuery, which keeps
 * the cast in openInAggregation valid.
 */
package t3.eldanex.gui.querycode;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.mongoquery.AggregateQuery;

class OpenInAggregationListener extends SelectionAdapter {
    final QueryCodeWidget owner;

    OpenInAggregationListener(QueryCodeWidget owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
        if (owner.isShellSelected() && owner.codeTarget instanceof AggregateQuery) {
            owner.openInAggregation();
        }
    }

}
