/*
 * Calls toggle(false) on the owning docs view on every widget selection, leaving what is toggled
 * to the view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToggleSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	ToggleSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.toggle(false);
	}
	
}
