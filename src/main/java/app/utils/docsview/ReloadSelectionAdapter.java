/*
 * Asks the owning list documents view to reload on every widget selection; all reload logic lives
 * in that view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadSelectionAdapter extends SelectionAdapter {
	
	final ListDocumentsView view;

	ReloadSelectionAdapter(ListDocumentsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
        view.reload();
	}
	
}
