/*
 * Turns any SWT selection event into a call to the host's execute method, ignoring the event's own
 * details.
 */
package t3.utils.export.connection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter
		extends
			SelectionAdapter {
	final ActionHost owner;

	ActionSelectionAdapter(ActionHost host) {
		owner = host;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.execute();
	}
}
