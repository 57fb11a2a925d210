/*
 * Applies the selector's choice to the docs view, enables the view's controls once an entry is
 * selected, and reloads the current page.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.OperatingSystem;

class SelectionRefreshAdapter extends SelectionAdapter {

	/**
	 * On Windows the first selection event skips the page load; after that every selection reloads
	 * the page.
	 */
	boolean skipNextSelection = OperatingSystem.isWindows();

	final BaseDocsView view;

	SelectionRefreshAdapter(BaseDocsView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {

		view.applySelection();

		if (view.selector.getSelectionIndex() >= 0) {
			
			view.enableControls(true);

		}

		if (skipNextSelection) {
			skipNextSelection = false;
		} else {
			view.loadPage(view.pageSize, view.pageStart);
		}
	}

}
