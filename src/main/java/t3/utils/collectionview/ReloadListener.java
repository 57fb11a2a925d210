package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the saved queries when the reload control is selected.
 */
class ReloadListener extends SelectionAdapter {
	
	final CollectionViewBase owner;
	
	ReloadListener(CollectionViewBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.openSavedQueries();
	}
}
