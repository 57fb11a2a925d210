/*
 * Base panel for collection query views. It ties a view to its ViewActions, registry and
 * connection, and takes display options from the connection's settings or, without a connection,
 * from the app-wide settings. It owns a BucketSelector that shows the current database and
 * collection. createCollectionPanel must run before applyInfo or applyToView, because both use the
 * selector it creates. Query results update that selector, and cancelling stops either a
 * background op through ViewActions or a local task once the user confirms.
 */
package t3.utils.collectionview;

import com.google.common.base.Strings;

import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import app.utils.AppFeature;
import app.utils.QueryResult;
import app.utils.connman.Connection2;
import app.utils.docsview.FeatureGatedView;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.store.AppSettings;

public abstract class AbstractQueryPanel extends FeatureGatedView
{
	protected final ViewActions viewActions;
	protected BucketSelector bucketSelector = null;

	public AbstractQueryPanel(Composite parent, int style, ViewActions viewActions,
			Connection2 connection, AppFeature feature)
	{
		super(parent, style, viewActions, feature);
		this.viewActions = viewActions;
		// The registry is taken from viewActions before initConnection runs; the dispose listener
		// below unregisters this panel from it.
		this.registry = viewActions.getRegistry();
		this.initConnection(connection);

		if (connection != null)
		{
			this.displayOptions = connection.getSettings().getDisplayOptions();
		}
		else
		{
			this.displayOptions = AppSettings.getInstance().getDisplayOptions();
		}

		// On dispose the panel removes itself from the registry. The null check covers a registry
		// that was never set.
		this.addDisposeListener(e -> {
			if (this.registry != null)
			{
				this.registry.unregister(this);
			}
		});
	}

	protected void createCollectionPanel(Composite target, Optional optOrigin)
	{
		Composite panel = new Composite(target, SWT.NONE);
		panel.setLayout(LayoutFactory.create().numColumns(1).spacing(0, 0).margins(8, 8, 5, 5).build());
		panel.setLayoutData(
				GridDataBuilder.create().align(GridData.FILL, GridData.FILL).grab(true, false).build());

		// The selector starts from this panel's connection, database and collection at collection
		// scope, with optOrigin passed through unchanged.
		this.bucketSelector = BucketSelector.create(panel, this.getConnection(), this.getDatabase(),
				this.getCollection(), ScopeKind.COLLECTION, optOrigin);
		this.bucketSelector.setLayoutData(GridDataBuilder.create()
				.align(GridData.FILL, SWT.CENTER).grab(true, false).build());
	}

	@Override
	public void execute()
	{
		super.execute();
		// viewActions is notified with this panel's shell only after the base class has run the
		// query.
		this.viewActions.onExecuted(this.getShell());
	}

	@Override
	protected void cancelCurrentOperation()
	{
		// A background op takes precedence and is cancelled through viewActions without asking the
		// user. Only a local task prompts, and if the user declines, that task keeps running.
		if (this.backgroundOp != null)
		{
			Logger.debug("Cancelling background op " + this.backgroundOp.getTaskId());
			this.viewActions.cancelBackgroundOp(this.backgroundOp.getTaskId());
		}
		else if (this.getTaskId() != null)
		{
			if (!this.confirmCancel())
			{
				return;
			}

			Logger.debug("Cancelling task " + this.getTaskId());
			this.taskManager.cancel(this.getTaskId());
			// clearTask runs after cancel, so the panel stops holding the cancelled task id.
			this.clearTask();
		}
	}

	public boolean confirmCancel()
	{
		return MessageDialogs.confirm(this.getShell(), "Cancel Operation",
				"Query operation will be cancelled. Do you want to continue?",
				"collection_viewer_cancel_bottom_status_bar");
	}

	public void applyInfo(QueryResult result)
	{
		if (result != null)
		{
			this.bucketSelector.setConnection(this.getConnection());
			this.bucketSelector.setDatabase(result.getDatabase());
			// A null collection name is shown as empty text. layout(true, true) lays out the
			// selector's children again after their text changes.
			this.bucketSelector.setCollection(Strings.nullToEmpty(result.getCollection()));
			this.bucketSelector.layout(true, true);
		}
	}

	@Override
	public void onQueryResult(QueryResult result, boolean isNew)
	{
		// Results that arrive after the panel is disposed are dropped before any widget is
		// touched.
		if (this.isDisposed())
		{
			return;
		}

		super.onQueryResult(result, isNew);
		this.applyInfo(result);
	}

	protected void applyToView(AbstractQueryBuilder builder)
	{
		// The builder gets the same selector instance this panel updates in applyInfo.
		builder.setBucketSelector(this.bucketSelector);
	}
}
