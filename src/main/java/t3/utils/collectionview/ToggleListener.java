/*
 * Flips the owning view's showQuery flag and writes it to the app settings. It then passes the new
 * value to setQueryBuilderCollapsed and saves the settings to disk, in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.store.AppSettings;

class ToggleListener extends SelectionAdapter {
	
	final CollectionViewBase owner;
	
	ToggleListener(CollectionViewBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.showQuery = !owner.showQuery;
		AppSettings.getInstance().setShowQuery(owner.showQuery);
		owner.setQueryBuilderCollapsed(owner.showQuery);
		AppSettings.getInstance().save();
	}
}
