/*
 * Forwards each selection of its widget to the documents tab's requestRefresh.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refresh action listener.
 */

class RefreshListener extends SelectionAdapter {

	final AbstractDocumentsTab view;

	RefreshListener(final AbstractDocumentsTab view) {
		super();
		this.view = view;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.requestRefresh();
	}

}

// EOF //
