/*
 * Restores the owning docs view to its initial state and then reloads it whenever the bound
 * control is selected.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetSelectionListener extends SelectionAdapter {

    final BaseDocsView view;

    ResetSelectionListener( BaseDocsView view ) {
        this.view = view;
    }

    @Override
    public void widgetSelected( SelectionEvent event ) {
        view.reset( );
        view.reload( );
    }

}
