/*
 * Clears the owning docs view on each widget selection, passing false to its clear method.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearSelectionAdapter extends SelectionAdapter {

	final BaseDocsView view;

	ClearSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.clear(false);
	}

}
