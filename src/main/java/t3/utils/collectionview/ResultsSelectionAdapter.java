/*
 * Passes a selection event on to the owner's layoutVisualQueryBuilder and ignores the event's
 * details.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/* package */class ResultsSelectionAdapter extends SelectionAdapter
{
	final CollectionViewBase owner;

	/* package */ResultsSelectionAdapter(CollectionViewBase owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		this.owner.layoutVisualQueryBuilder();
	}
}
