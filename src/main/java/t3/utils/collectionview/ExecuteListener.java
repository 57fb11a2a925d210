/*
 * On selection, asks the owning view to lay out its AI helper and does nothing else.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExecuteListener extends SelectionAdapter {

	final CollectionViewBase owner;

	ExecuteListener(CollectionViewBase owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.layoutAiHelper();
	}
}
