/*
 * On selection, first activates the owning view and then refreshes it, in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetAndRefreshListener extends SelectionAdapter {
	
	final CollectionViewBase owner;
	
	ResetAndRefreshListener(CollectionViewBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.activate();
		owner.refresh();
	}
}
