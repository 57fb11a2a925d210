package t3.utils.gui.proxy;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.Category;

/**
 * Pushes every action in one category through the owner's shortcut updater, then refreshes the
 * tree so it shows the new shortcuts.
 */
class CategoryActionListener extends SelectionAdapter {
	final Object category;
	final TreeViewer viewer;
	final TextItem owner;

	CategoryActionListener(TextItem owner, Object o, TreeViewer commandsTableViewer) {
		this.owner = owner;
		category = o;
		viewer = commandsTableViewer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (final ActionId actionId : (List<ActionId>) ActionId.actionsInCategory((Category) category)) {
			owner.shortcuts.update(actionId);
		}
		viewer.refresh();
	}

}
