/*
 * Event listener whose handleEvent does nothing for any event it receives.
 */
package app.schema.docgen;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class NoOpListener implements Listener {
    final ResultPage view;

    NoOpListener(ResultPage view) {
        this.view = view;
    }

    @Override
    public void handleEvent(Event event) {}
}
