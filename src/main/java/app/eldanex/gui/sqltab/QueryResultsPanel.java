package app.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import t3.utils.collectionview.CollectionOptions;
import app.utils.connman.Connection2;
import t3.utils.store.ViewType;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.export.ExportSummary;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

/**
 * Live results view with a Refresh button ahead of the inherited tool items.
 */
class QueryResultsPanel extends LiveCollectionView {

	final SqlTab tab;

	QueryResultsPanel(SqlTab tab, Composite parent, QueryType type, CollectionOptions opts, Connection2 conn,
			ViewType viewType, AppFeature requiredFeature) {
		super(parent, type, opts, conn, viewType, requiredFeature);
		this.tab = tab;
	}

	@Override
	protected void createToolItems() {
		actionItem = new ToolItem(parent, SWT.PUSH);
		actionItem.setImage(IconManager.getIcon(IconKey.Refresh));
		actionItem.setToolTipText("Refresh");
		actionItem.addSelectionListener(new RefreshListener(this));
		// Stays disabled until updateItemStates enables it.
		actionItem.setEnabled(false);
		toolControls.add(UiThread.createSeparator(parent, SWT.PUSH));
		super.createToolItems();
	}

	@Override
	public void onShown() {
		super.onShown();
		tab.appWindow.applyReadOnlyView(getShell());
	}

	@Override
	public void updateItemStates() {
		super.updateItemStates();
		// Skip if the button was already disposed.
		if (!UiThread.isDisposed(actionItem))
			actionItem.setEnabled(true);
	}

	@Override
	public void onParticipantChanged(ExportSummary part) {
		tab.appWindow.refreshNavigator();
	}

	@Override
	protected void addContextMenuItems(Menu menu, DocumentSelection pt) {
		// Context items need the view, column settings and field set; until all exist the menu
		// gets no items from here.
		if (collectionView != null && columnSettings !=null && fieldSet != null)
			super.addContextMenuItems(menu, pt);
	}
}
