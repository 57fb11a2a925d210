/*
 * Passes a widget selection on to its SchemaDialog by calling refreshOwner(); the event itself is
 * never read.
 */
package app.schema.docgen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OwnerSelectionListener extends SelectionAdapter {
    final SchemaDialog owner;

    OwnerSelectionListener(SchemaDialog owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        this.owner.refreshOwner();
    }
}
