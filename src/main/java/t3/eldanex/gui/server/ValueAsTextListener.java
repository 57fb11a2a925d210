/*
 * When its widget is selected, makes the documents tab copy the selected value as text, by calling
 * copy with the VALUE_AS_TEXT target.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.docsview.CopyTarget;

/**
Selection listener applying the value-as-text field action.
*/

class ValueAsTextListener extends SelectionAdapter {
	
	final AbstractDocumentsTab view;
	
	ValueAsTextListener(final AbstractDocumentsTab view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.copy(CopyTarget.VALUE_AS_TEXT);
	}

}

// EOF //
