/*
 * Shows statistics for every collection of a server or database as a paged table. The read goes
 * through the connection's server commands, and its result or error is posted back to the UI
 * thread with asyncExec. A tab specification stores the connection, the view state and the
 * database, so the view can be rebuilt later. The restoring constructor starts with no connection;
 * once restoreConnection supplies one, it sets the connection and refreshes. An extra toolbar
 * button jumps to the last page and is disabled while that page is shown.
 */
package t3.eldanex.gui.server;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.ColumnOrder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * "Tab" displaying all the collection statistics for a given server or
 * database. Extends the abstract class.
 */

public final class AllCollectionStatsView extends AbstractStatsView {

	/**
	 * Created in createToolbar, so every later use first checks it for null or disposal.
	 */
	protected ToolItem lastPageButton;

	private static final String TAB_TYPE = "AllCollectionStatsTab";

	public static AllCollectionStatsView create(final Composite parent, final AppWindow app,
			final Connection2 connection) {
		AllCollectionStatsView view = new AllCollectionStatsView(parent, app, connection);
		// The constructors do not call initialize, so create runs it right after construction.
		view.initialize();
		return view;
	}

	/**
	 * Default constructor
	 * 
	 * @param parent     a parent composite
	 * @param app        the application window
	 * @param connection a connection
	 */

	public AllCollectionStatsView(final Composite parent, final AppWindow app, final Connection2 connection) {
		super(parent, app, connection);
		statusLabel.setText("Collection Statistics");
		resultView.getTreeView().setFieldOrder(ColumnOrder.Natural);
		resultView.getTableView().setFieldOrder(ColumnOrder.Natural);
		resultView.getTableView().setSortingEnabled(false);
		resultView.getTableView().setFlattenDocuments(true);
		resultView.getTableView().setAutoResizeColumns(true);
		// The top bar is built in the status label's parent and moved above the label, so it
		// appears before it.
		createTopBar(statusLabel.getParent());
		topBar.moveAbove(statusLabel);
	}

	/**
	 * Creates the view from a stored tab specification.
	 * 
	 * @param spec the tab specification
	 * @param tc   the tab context
	 */

	public AllCollectionStatsView(final AllCollectionStatsTabFactory spec, final TabContext tc) {
		// No connection exists yet. The database is read from the spec first, so the refresh run
		// by the restore callback uses it.
		this((Composite) tc.getParam("parent"), (AppWindow) tc.getParam("appWindow"), (Connection2) null);
		database = (String) spec.getValue("database");
		// refresh needs a connection, so it runs only after restoreConnection delivers one, on the
		// UI thread.
		restoreConnection(spec, (Consumer<Connection2>) h -> runInUiThread(() -> {
			connectionHolder.set(h);
			refresh();
		}));
	}

	@Override
	protected void addControls() {
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();
		// Show last page
		toolItems.add(UiThread.createSpacer(toolBar, 4));
		lastPageButton = new ToolItem(toolBar, SWT.PUSH);
		lastPageButton.setImage(IconManager.getIcon(IconKey.LastPage));
		lastPageButton.setToolTipText("Show last page of results");
		lastPageButton.addSelectionListener(new LastPageListener(this));
		// Starts disabled. setToolbarEnabled and updateLastPageButton turn it on only when the
		// last page is not already shown.
		lastPageButton.setEnabled(false);
	}

	protected void showLastPage() {
		// Rounds the last item index down to a page start. With 45 results and a page size of 20,
		// (44 / 20) * 20 gives offset 40. With 0 results, -1 / 20 truncates to 0, and Math.max
		// keeps the offset at 0.
		showPage(Math.max(0, (resultSource.getTotalCount() - 1) / pageSize * pageSize), pageSize);
	}

	@Override
	public void setToolbarEnabled(final boolean enabled) {
		super.setToolbarEnabled(enabled);
		// The button is on only when the whole toolbar is enabled and the last page is not shown.
		if (!UiThread.isNullOrDisposed(lastPageButton))
			lastPageButton.setEnabled(enabled && !isLastPageShown());
	}

	@Override
	protected int updateLastPageButton(final int newPageNumber, final int lastPageNumber) {
		// The base method updates the paging state first, then the button is recomputed from it.
		// The base result is returned unchanged.
		int result = super.updateLastPageButton(newPageNumber, lastPageNumber);
		if (!UiThread.isNullOrDisposed(lastPageButton))
			lastPageButton.setEnabled(! isLastPageShown());
		return result;
	}

	@Override
	public void saveSettings() {
		// Skipped until the view is initialized.
		if (!isInitialized())
			return;
		super.saveSettings();
		// Selects this view's connection and database in the application window.
		AppWindow.getInstance().selectConnectionPath(getConnection(), database, null);
	}

	@Override
	public void refresh() {
		// A second read is refused while one is still running.
		if (busy) {
			MessageDialogs.showWarning(getShell(), "Busy", "Previous operation still running!");
			return;
		}
		// The display is captured here because the callbacks may run on another thread. They check
		// for disposal before posting work with asyncExec.
		Display display = getDisplay();
		// The result callback is a Function returning Void, so it returns null.
		getConnection().getServerCommands().readAllCollectionStats(getConnection(), database, (Function<QueryResult, Void>) r -> {
			if (display.isDisposed())
				return null;
			display.asyncExec(() -> {
				endOperation();
				displayResult(r, false);
			});
			return null;
		}, (Consumer<Throwable>) e -> {
			if (display.isDisposed())
				return;
			display.asyncExec(() -> {
				showError("All Collection Statistics", e);
			});
		});
		// When refresh runs on the UI thread, the queued endOperation can only run after this
		// beginOperation.
		beginOperation("Reading statistics", true, false);
		refreshPending = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void displayResult(final QueryResult result, final boolean reset) {
		// A result can arrive after the tab has been closed, so it is dropped then.
		if (isDisposed())
			return;
		super.displayResult(result, reset);
		resultView.refreshLayout();
	}

	public final AllCollectionStatsTabFactory createTabSpec() {
		AllCollectionStatsTabFactory result = new AllCollectionStatsTabFactory();
		storeConnection(result);
		storeViewState(result);
		// The database is stored only when set, so a server-wide view saves no database key.
		if (database != null)
			result.setValue("database", database);
		return result;
	}

	@Override
	public AbstractQueryBuilder getTabSpec() {
		return createTabSpec();
	}

}

// EOF //
