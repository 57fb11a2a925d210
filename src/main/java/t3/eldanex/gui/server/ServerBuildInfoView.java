/*
 * Reads the server's build information through the connection's server commands and shows it as a
 * fully expanded document tree. The result arrives through a callback and is posted to the UI
 * thread with asyncExec, where progress stops and telemetry records the success. Mongo errors
 * whose message contains "Unauthorized" are also logged to telemetry before the error is shown. A
 * tab specification records the connection and view state, so the restoring constructor can
 * reconnect and refresh.
 */
package t3.eldanex.gui.server;

import com.mongodb.MongoException;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.telemetry.TelemetryLogger;

/**
 * "Tab" displaying the server build info for a given server. Extends the
 * abstract class.
 */

public final class ServerBuildInfoView extends AbstractDocumentsTab {

	/**
	 * Substring searched for in error messages to pick out authorization failures.
	 */
	private static final String UNAUTHORIZED_MESSAGE = "Unauthorized";

	private static final String TAB_TYPE = "ServerBuildInfoTab";

	public static ServerBuildInfoView create(final Composite parent, final AppWindow app, final Connection2 connection) {
		ServerBuildInfoView view = new ServerBuildInfoView(parent, app, connection);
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

	public ServerBuildInfoView(final Composite parent, final AppWindow app, final Connection2 connection) {
		super(parent, app, connection);
		statusLabel.setText("Server Build Info");
	}

	/**
	 * Creates the view from a stored tab specification.
	 * 
	 * @param spec the tab specification
	 * @param tc   the tab context
	 */

	public ServerBuildInfoView(ServerBuildInfoTabDescriptor spec, final TabContext tc) {
		this((Composite) tc.getParam("parent"), (AppWindow) tc.getParam("appWindow"), (Connection2) null);
		// The refresh waits until restoreConnection delivers a connection, since refresh needs
		// one.
		restoreConnection(spec, (Consumer<Connection2>) h -> runLater(() -> {
			connectionHolder.set(h);
			refresh();
		}));
	}

	@Override
	public void syncTreeSelection() {
		// Skipped until the view is initialized.
		if (!isInitialized())
			return;
		super.syncTreeSelection();
		// Selects this view's connection in the application window.
		AppWindow.getInstance().selectConnection(getConnection());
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
		getConnection().getServerCommands().readServerBuildInfo(getConnection(), (Consumer<QueryResult>) r -> {
			if (display.isDisposed())
				return;
			display.asyncExec(() -> {
				stopProgress();
				showResult(r, false);
				TelemetryLogger.INSTANCE.logServerBuildInfoSuccessful();
			});
		}, (Consumer<Throwable>) e -> {
			if (display.isDisposed())
				return;
			display.asyncExec(() -> {
				// Only a non-null MongoException whose message contains the marker is logged as a
				// failed read. All errors are still shown.
				if (null != e && e.getMessage() != null && e.getMessage().contains(UNAUTHORIZED_MESSAGE)
						&& e instanceof MongoException) {
					MongoException ex = (MongoException) e;
					TelemetryLogger.INSTANCE.logFailedReadingServerBuildInfo(ex);
				}
				showError("Server Build Info", e);
				stopProgress();
			});
		});
		// When refresh runs on the UI thread, the queued stopProgress can only run after this
		// startProgress.
		startProgress("Reading server build info", true, false);
		refreshPending = false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void showResult(final QueryResult result, final boolean reset) {
		// A result can arrive after the tab has been closed, so it is dropped then.
		if (isDisposed())
			return;
		super.showResult(result, reset);
		// Expand all for server build info
		documentsView.getTreePanel().getTreeViewer().expandAll();
	}

	public final ServerBuildInfoTabDescriptor createTabSpec() {
		// Stores only the connection and the view state; this tab keeps no database.
		ServerBuildInfoTabDescriptor result = new ServerBuildInfoTabDescriptor();
		storeConnection(result);
		storeViewState(result);
		return result;
	}

	@Override
	public AbstractQueryBuilder getTabSpec() {
		return createTabSpec();
	}

}

// EOF //
