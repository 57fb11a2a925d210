/*
 * Forwards each selection on its widget to the owning view's runAction, so the view alone decides
 * what the action does.
 */
package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectionAdapter extends SelectionAdapter {

	final BaseDocsView view;

	ActionSelectionAdapter(BaseDocsView view) {
		this.view = view;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		view.runAction();
	}

}
