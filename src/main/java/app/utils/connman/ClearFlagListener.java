/*
 * On selection, sets the releaser's active flag to false; this listener only ever clears the flag
 * and never sets it again.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearFlagListener extends SelectionAdapter {
    final JobConnectionReleaser manager;

    ClearFlagListener( JobConnectionReleaser manager ) {
        super();
        this.manager = manager;
    }

    @Override
    public void widgetSelected( final SelectionEvent e ) {
        this.manager.active = false;
    }
}
