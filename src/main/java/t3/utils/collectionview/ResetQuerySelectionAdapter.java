/*
 * Resets the sort editor text to {_id: -1}, then tells the owner the query changed and refreshes
 * it, in that order.
 */
package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/* package */class ResetQuerySelectionAdapter extends SelectionAdapter
{
	final CollectionViewBase owner;

	/* package */ResetQuerySelectionAdapter(CollectionViewBase owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		this.owner.sortEditor.getEditor().getViewer().getTextWidget().setText("{_id: -1}");
		this.owner.onQueryChanged();
		this.owner.refresh();
	}
}
