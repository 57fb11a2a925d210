/*
 * A cursor-backed documents view for SQL results, with the same extras as QueryResultsPanel. It
 * places a Refresh button first in the toolbar, applies the read-only view when shown, and
 * refreshes the navigator after an export.
 */
package app.eldanex.gui.sqltab;

import com.mongodb.client.MongoCursor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppFeature;
import t3.utils.view.ContainerView;
import t3.utils.store.ViewType;
import app.utils.docsview.QueryType;
import t3.utils.docsview.cursor.CursorDocsView;
import t3.utils.export.Exporter;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.swt.UiThread;

class SqlResultsDocsView extends CursorDocsView {

	final SqlTab tab;

	SqlResultsDocsView(SqlTab tab, Composite parent, QueryType type, AggregateQuery query,
			AggregateQuery auxQuery, MongoCursor cursor, ContainerView opts,
			ViewType viewType, Runnable afterCollapse, int level, AppFeature requiredFeature) {
		super(parent, type, query, auxQuery, cursor, opts, viewType, afterCollapse, level, requiredFeature);
		this.tab = tab;
	}

	@Override
	protected void createToolItems() {
		// Created before the inherited items so it leads the toolbar. It is disabled until the
		// first state update.
		actionItem = new ToolItem(toolBar, SWT.PUSH);
		actionItem.setImage(IconManager.getIcon(IconKey.Refresh));
		actionItem.setToolTipText("Refresh");
		actionItem.addSelectionListener(new SqlResultsRefreshListener(this));
		actionItem.setEnabled(false);
		toolControls.add(UiThread.createSeparator(toolBar, SWT.PUSH));
		super.createToolItems();
	}

	@Override
	public void onShown() {
		super.onShown();
		// The window's read-only view is applied after the inherited show logic has run.
		tab.appWindow.applyReadOnlyView(getShell());
	}

	@Override
	public void updateItemStates() {
		super.updateItemStates();
		// Enables Refresh on each state update, unless the item has been disposed.
		if (!UiThread.isDisposed(actionItem))
			actionItem.setEnabled(true);
	}

	@Override
	public void exportCompleted(Exporter exporter) {
		// A completed export only refreshes the navigator; the argument is ignored.
		tab.appWindow.refreshNavigator();
	}
}
