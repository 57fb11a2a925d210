/*
 * A button selection listener that forwards each click to the panel's removeCustomField, which
 * decides which selected entries are removed.
 */
package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteSelectionListener extends SelectionAdapter {

    final AbstractFieldTreePanel panel;

    DeleteSelectionListener(AbstractFieldTreePanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.removeCustomField();
    }
}
