package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.save.SaveDialogs;

/**
 * Runs the query of the owning query-builder tab on selection, or, when built from the main menu,
 * runs the query executor on the menu builder's current connection.
 */
class ExecuteQueryListener extends SelectionAdapter{
	final CollectionQueryBuilderTab collectionQueryBuilderTab;
	final MainMenuBuilder window;

	ExecuteQueryListener(CollectionQueryBuilderTab collectionQueryBuilderTab) {
		this.collectionQueryBuilderTab=collectionQueryBuilderTab;
		this.window = null;
	}

	ExecuteQueryListener(MainMenuBuilder window) {
		this.collectionQueryBuilderTab = null;
		this.window = window;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (window != null) {
			SaveDialogs.openActiveSessionFiles(this.window.connection.getActiveFolder());
			return;
		}
		collectionQueryBuilderTab.executeQuery();
	}
}
