package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
Shows the last page of results when the toolbar button is selected.
*/

class LastPageListener extends SelectionAdapter {
	
	/**
	 * Listener for the last-page button; it delegates to the view, which computes the page offset.
	 */
	final AllCollectionStatsView view;
	
	LastPageListener(final AllCollectionStatsView view) {
		super();
		this.view = view;
	}
	
	@Override
	public void widgetSelected(final SelectionEvent e) {
		view.showLastPage();
	}

}

// EOF //
