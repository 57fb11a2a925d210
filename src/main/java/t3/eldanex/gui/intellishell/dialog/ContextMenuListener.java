/*
 * Rebuilds the tab's tree context menu each time it opens. Old items are disposed, then an edit
 * item and a remove item are added, both enabled only when the tree viewer's selection is not
 * empty. Selecting the edit item calls back into the owning tab through EditSelectionListener.
 */
package t3.eldanex.gui.intellishell.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;

class ContextMenuListener extends MenuAdapter
{
	final Menu    menu;
	final IntelliShellScriptTab owner;


	ContextMenuListener(IntelliShellScriptTab object, Menu menu)
	{
		owner = object;
		this.menu = menu;
	}


	@Override
	public void menuShown(MenuEvent e)
	{
		// menuShown adds two items on every showing, so disposing the previous ones first keeps
		// them from piling up.
		MenuItem[] items = menu.getItems();
		for (MenuItem i : items)
		{
			i.dispose();
		}

		// The selection is read once, so both items get the same enabled state.
		boolean empty = owner.treeViewer.getStructuredSelection().isEmpty();

		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Edit selected units");
		item.addSelectionListener(new EditSelectionListener(this));
		item.setAccelerator(SWT.CR);
		item.setImage(IconManager.getIcon(IconKey.Edit));
		item.setEnabled(!empty);

		item = new MenuItem(menu, SWT.PUSH);
		item.setText("Remove selected units");
		item.addSelectionListener(new OpenSelectionListener(this));
		ShortcutSupport.setMenuAccelerator (item,ActionId.GENERAL_REMOVE_ITEM);
		item.setImage(IconManager.getIcon(IconKey.Delete));
		item.setEnabled(!empty);
	}
}
