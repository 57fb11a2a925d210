/*
 * When its widget is selected, makes the documents tab copy the selected field's path, by calling
 * copy with the FIELD_PATH target.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.CopyTarget;

/**
Selection listener applying the field path action.
*/

class FieldPathListener extends SelectionAdapter {
	
	final AbstractDocumentsTab view;
	
	FieldPathListener(final AbstractDocumentsTab view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.copy(CopyTarget.FIELD_PATH);
	}

}

// EOF //
