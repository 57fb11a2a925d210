/*
 * Calls the owning docs view's refresh on every widget selection; the adapter keeps no state
 * beyond that view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	RefreshSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.refresh();
	}
	
}
