/*
 * Turns a widget selection into a call to the docs view's copySelection, which does the
 * formatting; only the view is held.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selection with the VALUE copy mode.
 */
class ValueSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	ValueSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
        view.copySelection(FieldCopyMode.VALUE);
	}
	
}
