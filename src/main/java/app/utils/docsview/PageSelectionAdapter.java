package app.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PageSelectionAdapter extends SelectionAdapter {
	
	final ListDocumentsView view;

	PageSelectionAdapter(ListDocumentsView view) {
		this.view = view;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		
		int max = view.pageControl.getMaximum();
		
		// Start of the page containing the last document (the slider stops before max)
		int newMin = Math.max(0, (((max - 1) / view.pageSize) * view.pageSize));
		view.loadPage(view.pageSize, newMin);
	}
	
}
