/*
 * Selection listener that passes each selection to the toolbar's renameCollection, so the rename
 * logic lives in CollectionTreeToolBar.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for renaming a collection.
 */
class RenameCollectionListener extends SelectionAdapter
{
	final CollectionTreeToolBar owner;

	RenameCollectionListener(CollectionTreeToolBar toolBar)
	{
		super();
		owner = toolBar;
	}

	@Override
	public void widgetSelected(SelectionEvent evt)
	{
		owner.renameCollection();
	}
}
