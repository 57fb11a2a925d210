/*
 * On selection, opens the owning view's list of saved queries.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadSavedQueryListener extends SelectionAdapter {
	
	final CollectionViewBase owner;
	
	LoadSavedQueryListener(CollectionViewBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openSavedQueries();
	}
}
