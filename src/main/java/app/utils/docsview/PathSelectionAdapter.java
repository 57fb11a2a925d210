package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies the array selection with the FIELD_PATH copy mode.
 */
class PathSelectionAdapter extends SelectionAdapter {
	
	final ArrayDocumentView view;

	PathSelectionAdapter(ArrayDocumentView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
        view.copySelection(FieldCopyMode.FIELD_PATH);
	}
	
}
