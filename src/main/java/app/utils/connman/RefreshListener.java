/*
 * Asks the filter controller to refresh each time the button is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {
    final ConnectionFilterController controller;

    RefreshListener( ConnectionFilterController controller ) {
        super();
        this.controller = controller;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        this.controller.refresh( );
    }
}
