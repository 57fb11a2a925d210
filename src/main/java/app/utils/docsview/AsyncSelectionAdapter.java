/*
 * Defers loading of the reference dialog's collections to the UI thread's event queue, so it runs
 * after the current selection callback returns.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AsyncSelectionAdapter extends SelectionAdapter {
	
	final ReferenceDialog view;

	AsyncSelectionAdapter(ReferenceDialog view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
            Display.getCurrent().asyncExec(()->view.loadCollections());
	}
	
}
