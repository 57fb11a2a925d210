/*
 * Handles a click on a row's remove control by asking the collection list to remove that row
 * composite and then relayout around it; the row is fixed when the listener is built.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class RemoveRowListener extends SelectionAdapter {

    final Composite composite;
    final PromptCollectionList handler;

    RemoveRowListener(PromptCollectionList handler, Composite composite) {
        this.handler = handler;
        this.composite = composite;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        handler.removeRow(composite);
        handler.relayout(composite);
    }
}
