/*
 * Refreshes the owning aggregation editor panel each time the bound widget is selected, without
 * using any data from the event.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshOutputListener extends SelectionAdapter {
    final AggregationEditorPanel owner;

    RefreshOutputListener(AggregationEditorPanel owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.refresh();
    }
}
