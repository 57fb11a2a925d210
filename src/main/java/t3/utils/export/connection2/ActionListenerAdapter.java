/*
 * Forwards a widget selection to the primary callback of a ConnectionCallbacks handler; the owning
 * pane is kept alongside it.
 */
package t3.utils.export.connection2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionListenerAdapter extends SelectionAdapter {
    final ConnectionCallbacks handler;
    final PlaceholderPane owner;

    ActionListenerAdapter(final PlaceholderPane owner, final ConnectionCallbacks handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        // The event itself is not passed on.
        handler.handlePrimary();
    }
}
