/*
 * Turns a widget selection into a call to the docs view's copySelection, which does the
 * formatting; the class holds no state beyond the view.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the selection with the FIELD_PATH copy mode.
 */
class FieldPathSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	FieldPathSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
        view.copySelection(FieldCopyMode.FIELD_PATH);
	}
	
}
