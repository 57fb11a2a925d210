package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the query of the owning query-builder tab on selection.
 */
class ExecuteQueryListener extends SelectionAdapter{
	final CollectionQueryBuilderTab collectionQueryBuilderTab;

	ExecuteQueryListener(CollectionQueryBuilderTab collectionQueryBuilderTab) {
		this.collectionQueryBuilderTab=collectionQueryBuilderTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		collectionQueryBuilderTab.executeQuery();
	}
}
