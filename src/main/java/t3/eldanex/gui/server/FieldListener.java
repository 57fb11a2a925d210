/*
 * When its widget is selected, makes the documents tab copy the selected field, by calling copy
 * with the FIELD target.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.CopyTarget;

/**
Selection listener applying the field action.
*/

class FieldListener extends SelectionAdapter {
	
	final AbstractDocumentsTab view;
	
	FieldListener(final AbstractDocumentsTab view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.copy(CopyTarget.FIELD);
	}

}

// EOF //
