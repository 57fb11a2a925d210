/*
 * Lets a PrimitivePanel react to selections on its controls by calling its updateFromSelection,
 * without reading the event.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PrimitiveSelectionAdapter extends SelectionAdapter {
    final PrimitivePanel panel;

    PrimitiveSelectionAdapter(PrimitivePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.panel.updateFromSelection();
    }
}
