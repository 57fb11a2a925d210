/*
 * Turns read-only mode off on the owning docs view on every widget selection, whatever the
 * widget's checked state.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReadOnlySelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	ReadOnlySelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.setReadOnly(false);
	}
	
}
