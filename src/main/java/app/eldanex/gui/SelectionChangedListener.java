/*
 * Passes the tree's current selection to the owning SearchablePanel's select.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectionChangedListener extends SelectionAdapter {
    final SearchablePanel panel;

    SelectionChangedListener(SearchablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The selection is read from the tree when the event fires, not taken from the event.
        this.panel.select(this.panel.tree.getSelection());
    }
}
