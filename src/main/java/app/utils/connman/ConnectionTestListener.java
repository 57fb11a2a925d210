/*
 * Runs the tester's connection test each time the button is selected.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConnectionTestListener extends SelectionAdapter {
    final ConnectionTester tester;

    ConnectionTestListener( ConnectionTester tester ) {
        super();
        this.tester = tester;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        this.tester.testConnection( );
    }
}
