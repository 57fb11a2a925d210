/*
 * Routes every toolbar item selection to the docs view's handleToolbarSelection without passing
 * along which item raised it.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ToolbarSelectionAdapter extends SelectionAdapter {
	
	final BaseDocsView view;

	ToolbarSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		view.handleToolbarSelection();
	}
	
}
