/*
 * Updates each action in one category through the owning page's shortcuts object when the widget
 * is selected, then refreshes the tree viewer so its rows are redrawn.
 */
package t3.utils.gui.proxy;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.Category;

class CategoryActionListener extends SelectionAdapter {
	final Object category;
	final TreeViewer viewer;
	final ShortcutsPage owner;

	CategoryActionListener(ShortcutsPage owner, Object o, TreeViewer commandsTableViewer) {
		this.owner = owner;
		category = o;
		viewer = commandsTableViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The stored object is cast to Category only here, on each event, so a non-Category value
		// fails only when the widget is selected.
		for (final ActionId actionId : ActionId.actionsInCategory((Category) category)) {
			owner.shortcuts.update(actionId);
		}
		viewer.refresh();
	}

}
