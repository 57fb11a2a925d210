/*
 * Selection adapter that calls open() on its SourceView for every selection event, without looking
 * at what was selected.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SourceSelectionListener extends SelectionAdapter {

    final SourceView owner;

    SourceSelectionListener(SourceView owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        owner.open();
    }
}
