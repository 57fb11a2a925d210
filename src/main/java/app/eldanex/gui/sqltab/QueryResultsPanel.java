/*
 * A live collection view for SQL results that puts a Refresh button ahead of the inherited tool
 * items. Showing it applies the window's read-only view. A finished export refreshes the
 * navigator, and context menu items are added only once a result exists.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import t3.utils.view.ContainerView;
import app.utils.connman.Connection2;
import t3.utils.store.ViewType;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.LiveCollectionView;
import app.utils.docsview.QueryType;
import t3.utils.export.Exporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

class QueryResultsPanel extends LiveCollectionView {

	final SqlTab tab;

	QueryResultsPanel(SqlTab tab, Composite parent, QueryType type, ContainerView opts, Connection2 conn,
			ViewType viewType, AppFeature requiredFeature) {
		super(parent, type, opts, conn, viewType, requiredFeature);
		this.tab = tab;
	}

	@Override
	protected void createToolItems() {
		// Created before super.createToolItems, so Refresh and its separator come first in the
		// toolbar. The button starts disabled.
		actionItem = new ToolItem(toolBar, SWT.PUSH);
		actionItem.setImage(IconManager.getIcon(IconKey.Refresh));
		actionItem.setToolTipText("Refresh");
		actionItem.addSelectionListener(new RefreshListener(this));
		actionItem.setEnabled(false);
		toolControls.add(UiThread.createSeparator(toolBar, SWT.PUSH));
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
		// Refresh becomes usable at the first state update. The dispose check skips the call once
		// the item has been destroyed.
		if (!UiThread.isDisposed(actionItem))
			actionItem.setEnabled(true);
	}

	@Override
	public void exportCompleted(Exporter exporter) {
		// The exporter argument is not read; finishing an export only refreshes the navigator.
		tab.appWindow.refreshNavigator();
	}

	@Override
	protected void addContextMenuItems(Menu menu, DocumentSelection pt) {
		// Context items need the documents view and a shown result; until both exist the menu
		// gets no items from here.
		if (viewStack != null && currentResult != null)
			super.addContextMenuItems(menu, pt);
	}
}
