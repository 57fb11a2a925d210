/*
 * Copies the docs view's current selection, with field values as text, whenever the bound control
 * is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ValueTextSelectionListener extends SelectionAdapter {

    final BaseDocsView target;

    ValueTextSelectionListener( BaseDocsView target ) {
        this.target = target;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {
        target.copySelection( FieldCopyMode.VALUE_AS_TEXT );
    }

}
