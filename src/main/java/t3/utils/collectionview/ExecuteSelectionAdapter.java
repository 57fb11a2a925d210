package t3.utils.collectionview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/* package */class ExecuteSelectionAdapter extends SelectionAdapter
{
	final CollectionViewBase owner;

	/* package */ExecuteSelectionAdapter(CollectionViewBase owner)
	{
		super();
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		this.owner.execute();
		// The query runs first, then the view moves to the last page; a refused query runs nothing.
		if (this.owner.selection != null)
			this.owner.goToLastPage();
	}
}
