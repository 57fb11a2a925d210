/*
 * When the query editor gains focus, activates the owning collection view and records the
 * top-level tab as the focus target.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import app.utils.gui.FocusTarget;

class QueryFocusListener extends FocusAdapter {
	
	final CollectionViewBase owner;
	
	QueryFocusListener(CollectionViewBase owner) {
		this.owner = owner;
	}
	
	@Override
	public void focusGained(FocusEvent event) {
		owner.activate();
		owner.focusTarget = FocusTarget.TOP_LEVEL_TAB;
	}
}
