package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.fieldtree.FieldTreeViewer;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ServerNode;
import app.utils.indextree.SelectableItem;
import t3.utils.indextree.views.ViewInfo;
import t3.utils.shortcut.ActionId;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

/**
 * Toolbar for the collection navigator in the target and source choser dialogs.
 */
class CollectionTreeToolBar extends FieldTreeViewer
{
	public CollectionTreeToolBar(Composite Parent)
	{
		super(Parent);
	}
	
	@Override
	protected void createToolItems()
	{
		//
		// Create toolbar. Initially disabled.
		//
		toolBar = WidgetFactory.TOOL_BAR.create(this);
		toolBar.setLayout(LayoutFactory.fillDefaults().create());
		toolBar.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
				.align(SWT.LEFT, SWT.FILL).create());

		//
		// Add "add" tool item.
		//
		addCollectionItem = new ToolItem(toolBar, SWT.PUSH);
		addCollectionItem.setToolTipText("Add new collection");
		addCollectionItem.setText("Add new collection");
		addCollectionItem.setImage(IconManager.getIcon(IconKey.CollectionAdd));
		addCollectionItem.setEnabled(false);
		addCollectionItem.addSelectionListener(new CollectionAddListener(this));

		//
		// Add "Rename" tool item
		//
		renameCollectionItem = new ToolItem(toolBar, SWT.PUSH);
		renameCollectionItem.setToolTipText("Rename collection");
		renameCollectionItem.setText("Rename collection");
		renameCollectionItem.setImage(IconManager.getIcon(IconKey.CollectionRename));
		renameCollectionItem.setEnabled(false);
		renameCollectionItem.addSelectionListener(new RenameCollectionToolListener(this));

		//
		// Add "Remove" tool item
		//
		removeCollectionItem = new ToolItem(toolBar, SWT.PUSH);
		removeCollectionItem.setToolTipText("Remove collection");
		removeCollectionItem.setText("Remove collection");
		removeCollectionItem.setImage(IconManager.getIcon(IconKey.CollectionRemove));
		removeCollectionItem.setEnabled(false);
		removeCollectionItem.addSelectionListener(new RemoveCollectionToolListener(this));

		//
		// Add "Add database" tool item
		//
		addDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
		addDatabaseItem.setToolTipText("Add new database");
		addDatabaseItem.setText("Add new database");
		addDatabaseItem.setImage(IconManager.getIcon(IconKey.DatabaseAdd));
		addDatabaseItem.setEnabled(false);
		addDatabaseItem.addSelectionListener(new AddDatabaseToolListener(this));

		//
		// Create "Remove database" tool item.
		//
		removeDatabaseItem = new ToolItem(toolBar, SWT.PUSH);
		removeDatabaseItem.setToolTipText("Remove database");
		removeDatabaseItem.setText("Remove database");
		removeDatabaseItem.setImage(IconManager.getIcon(IconKey.DatabaseRemove));
		removeDatabaseItem.setEnabled(false);
		removeDatabaseItem.addSelectionListener(new RemoveDatabaseToolListener(this));

		//
		// Add refresh tool item
		//
		refreshItem = new ToolItem(toolBar, SWT.PUSH);
		refreshItem.setToolTipText("Refresh");
		refreshItem.setText("Refresh");
		refreshItem.setImage(IconManager.getIcon(IconKey.Refresh));
		refreshItem.setEnabled(false);
		refreshItem.addSelectionListener(new RefreshToolListener(this));

	}

	// Protected:

	@Override
	protected void createMenuItems()
	{
		//
		// Clear the existing menu items.
		//
		MenuItem[] oldMis = contextMenu.getItems();
		for (MenuItem mi : oldMis)
		{
			mi.dispose();
		}

		//
		// (Re)create the menu items
		//
		// Add "add collection" context menu item
		//
		SelectableItem ti = getSelectedItem();
		ContextMenuItem mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Add collection");
		mi.setImage(IconManager.getIcon(IconKey.CollectionAdd));
		// Adding a collection is offered on collection info and view nodes, not on collections
		// themselves.
		mi.setEnabled(ti instanceof DatabaseNode || ti instanceof ViewInfo);
		mi.addSelectionListener(new AddCollectionMenuListener(this));
		
		//
		// Ok, now for the collection node
		//
		boolean state = editableCollections.contains(ti);
		//
		// Add the "Rename collection" context menu item
		//
		mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Rename collection");
		mi.setImage(IconManager.getIcon(IconKey.CollectionRename));
		mi.setEnabled(state);
		mi.addSelectionListener(new RenameCollectionListener(this));

		//
		// Add the "Remove collection" context menu item
		//
		mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Remove collection");
		mi.setImage(IconManager.getIcon(IconKey.CollectionRemove));
		mi.setEnabled(state);
		mi.addSelectionListener(new RemoveCollectionMenuListener(this));

		//
		// Add "Add database" context menu item.
		//
		mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Add database");
		mi.setImage(IconManager.getIcon(IconKey.DatabaseAdd));
		mi.setEnabled(ti instanceof ServerNode);
		mi.addSelectionListener(new DatabaseAddListener(this));

		//
		// Add "Remove database" context menu item.
		//
		mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Remove database");
		mi.setImage(IconManager.getIcon(IconKey.DatabaseRemove));
		// Only databases listed in removableDatabases can be removed.
		mi.setEnabled(removableDatabases.contains(ti));
		mi.addSelectionListener(new RemoveDatabaseMenuListener(this));

		//
		// Add "Refresh" context menu item
		//
		mi = new ContextMenuItem(contextMenu, SWT.NONE);
		mi.setText("Refresh");
		mi.setImage(IconManager.getIcon(IconKey.Refresh));
		// Refresh needs a selected item; the accelerator is shown here but handled by the dialog's
		// shortcut table.
		mi.setEnabled(ti != null);
		mi.addSelectionListener(new RefreshMenuListener(this));
		mi.setAccelerator(ActionId.CONNECTION_TREE_REFRESH_ALL
				.getFirstAccelerator());
	} // createMenuItems

	/**
	 * Keeps the toolbar items in step with the node type selected in the tree; with nothing
	 * selected every item is disabled.
	 */
	@Override
	public void updateEnabledState()
	{
		//
		// Synchronise the toolbar item enabled states to the
		// currently selected item in the navigation tree.
		//
		boolean s;
		SelectableItem ti = getSelectedItem();

		if (ti == null)
		{
			addCollectionItem.setEnabled(false);
			removeCollectionItem.setEnabled(false);
			renameCollectionItem.setEnabled(false);
			removeDatabaseItem.setEnabled(false);
			addDatabaseItem.setEnabled(false);
			refreshItem.setEnabled(false);
		} else
		{
			toolBar.setEnabled(true);
			refreshItem.setEnabled(true);

			//
			// If a collection item.
			//
			if (ti instanceof CollectionItem)
			{
				s = editableCollections.contains(ti);

				// toolbar item: add
				addCollectionItem.setEnabled(false);
				
				// toolbar item: remove
				removeCollectionItem.setEnabled(s);

				// toolbar item: rename
				renameCollectionItem.setEnabled(s);

				// toolbar item: remove database
				removeDatabaseItem.setEnabled(false);
				
				// toolbar item: add database
				addDatabaseItem.setEnabled(false);
			}
			//
			// If a collection info item.
			//
			else if (ti instanceof DatabaseNode)
			{
				// toolbar item: add
				addCollectionItem.setEnabled(true);

				// toolbar item: remove
				removeCollectionItem.setEnabled(false);
				
				// toolbar item: rename
				renameCollectionItem.setEnabled(false);
				
				// toolbar item: add database
				addDatabaseItem.setEnabled(false);
				
				// toolbar item: remove database
				removeDatabaseItem.setEnabled(removableDatabases.contains(ti));
			}
			//
			// If a view
			//
			else if (ti instanceof ViewInfo
					&& ((ViewInfo) ti).getParentInfo().allowsCollections())
			{
				// toolbar item: add
				addCollectionItem.setEnabled(true);
				
				// toolbar item: remove
				removeCollectionItem.setEnabled(false);
				
				// toolbar item: rename
				renameCollectionItem.setEnabled(false);
				
				// toolbar item: add database
				addDatabaseItem.setEnabled(false);
				
				// toolbar item: remove database
				removeDatabaseItem.setEnabled(false);
			} // if
			else if (ti instanceof ServerNode)
			{
				// toolbar item: add
				addCollectionItem.setEnabled(false);
				
				// toolbar item: remove
				removeCollectionItem.setEnabled(false);
				
				// toolbar item: rename
				renameCollectionItem.setEnabled(false);
				
				// toolbar item: add database
				addDatabaseItem.setEnabled(true);
				
				// toolbar item: remove database
				removeDatabaseItem.setEnabled(false);
			} else
			{
				// Disabling the toolbar itself leaves the individual item states as they were.
				toolBar.setEnabled(false);
			} // else

		} // else
	} // updateEnabledState

} // class CollectionTreeToolBar
