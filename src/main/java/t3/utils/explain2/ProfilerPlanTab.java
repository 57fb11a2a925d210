/*
 * Hosts the explain diagram inside a tab. Widgets are built lazily by rebuild, on the first
 * showPlan or loadPlan that passes the VISUAL_EXPLAIN feature check, as a header, a plan panel and
 * a bottom progress holder. loadPlan cancels any running explain, records the query and starts
 * runExplain. Its callback drops results that arrive after disposal or after a newer query, then
 * renders through setPlan. Outside QUERY_PROFILER mode the header is a toolbar whose buttons
 * follow whether a plan exists, while in that mode it is a message bar filled by showMessage.
 */
package t3.utils.explain2;

import java.util.function.BiConsumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.widgets.ProgressAnimation;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.UiThread;
import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.DocsViewControllerMongo;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain.ExplainPlan;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.MessageType;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.telemetry.TelemetryLogger;

/**
 * A view that runs (and displays) the query plan
 */
public class ProfilerPlanTab extends Composite
{
	private final DocsViewControllerMongo explainer;
	/**
	 * Package-private so ExecutionStatsListener can rerun the same query; also the identity a
	 * finished explain is compared against to detect a stale result.
	 */
	PageRequest query = null;
	/**
	 * Handle returned by the last runExplain; cleared only by cancelPendingExplain, so it can
	 * still refer to a task that has finished.
	 */
	private DocumentsViewState pendingExplain = null;

	private ExplainPlan currentPlan = null;
	private FactoryHost planTreeView = null;
	private ToolBar toolBar;
	private ToolItem runFullItem;
	private ToolItem jsonItem;

	private Composite planHolder = null;
	private TabType mode;

	private Composite headerBar;
	private Label infoIcon;
	private Label infoText;

	private Composite planPanel;
	/**
	 * Set by checkPlannerHint for non-aggregate queries and cleared once the hint dialog returns,
	 * so the hint appears at most once per planner run.
	 */
	private boolean pendingPlannerHint = false;

	public ProfilerPlanTab (Composite parent, TabType mode)
	{
		super(parent, SWT.NONE);

		this.explainer = AppWindow.getInstance().getMongoDbApp().getDocsView();

		// Throws IllegalArgumentException unless some ancestor is a CTabFolder, so the view must
		// be created inside a tab folder.
		hookTabSelection();
		configureLayout();

		this.mode = mode;
	}

	/**
	 * Builds the UI at most once. Creation order fixes the grid rows as header, plan panel,
	 * progress holder, and the holder starts hidden. Redraw is suspended while building and
	 * restored in finally even if construction throws.
	 */
	final void rebuild()
	{
		if (!UiThread.isDisposed(headerBar))
		{
			// screen is already built, nothing to do
			return;
		}

		setRedraw(false);
		try
		{
			createHeader();
			createPlanPanel();
			createPlanHolder();
			hidePlanHolder();

			layout();
		}
		finally
		{
			setRedraw(true);

		}
	}

	public CTabFolder findTabFolder ()
	{
		Control parent = getParent();
		while (parent != null)
		{
			if (parent instanceof CTabFolder)
			{
				return (CTabFolder) parent;
			}

			parent = parent.getParent();
		}

		return null;
	}

	private boolean isOnSelectedTab()
	{
		CTabFolder findTabFolder = findTabFolder();
		// True only when the selected item's control is this very view, compared by identity.
		return findTabFolder.getSelection().getControl() == this;
	}

	/**
	 * Set up a listener for tab selection changes
	 * (remove the listener when the widget is disposed)
	 */
	private void hookTabSelection()
	{
		final CTabFolder tabFolder = findTabFolder();
		if (tabFolder == null)
		{
			throw new IllegalArgumentException("this widget is supposed to be placed on a tab");
		}

		TabSelectionListener fLoadHistory = new TabSelectionListener(this);
		tabFolder.addSelectionListener(fLoadHistory);

		// Removes the listener on dispose so the folder stops calling into a disposed view.
		addDisposeListener(e -> tabFolder.removeSelectionListener(fLoadHistory));
	}

	private void configureLayout()
	{
		GridData gridData2 = GridDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.FILL)
			.span(1,1)
			.grab(true, true)
			.create();
		this.setLayoutData(gridData2);

		GridLayout gridLayout = LayoutFactory.fillDefaults()
			.create();
		this.setLayout(gridLayout);

	}

	/**
	 * Shows progress and disables both toolbar items while an explain runs; those items are
	 * created only outside QUERY_PROFILER mode.
	 */
	private void showPending()
	{
		showPlanHolder();
		// disable the buttons
		runFullItem.setEnabled(false);
		jsonItem.setEnabled(false);
	}

	public void showPlan(ExplainPlan context)
	{
		if (!app.utils.AppInfo.isFeatureEnabled(getShell(), app.utils.AppFeature.VISUAL_EXPLAIN))
		{
			return;
		}

		rebuild();

		setPlan(context);
	}

	/**
	 * Enables the buttons if the new result or the previous plan is non-null; for example, a
	 * failed rerun returning null after a successful plan keeps them enabled, because setPlan has
	 * not yet replaced currentPlan.
	 */
	private void updateButtons(ExplainPlan context)
	{
		hidePlanHolder();
		// enable/disable the buttons
		boolean visible = (context != null) || (currentPlan != null);
		this.runFullItem.setEnabled(visible);
		this.jsonItem.setEnabled(visible);
	}

	public void checkPlannerHint()
	{
		// Profiler tabs never get the hint; for other tabs it is armed only when the query is not
		// an AggregateQuery, then shown at once if this tab is selected.
		if(mode == TabType.QUERY_PROFILER)
		{
			return;
		}

		// Query Planner plan was executed - the stats are not there, show hint
		pendingPlannerHint = !(query instanceof AggregateQuery);
		showPendingHint();
	}

	final void showPendingHint()
	{
		// With no pending hint, or while another tab is selected, the flag is left as is so a
		// later call can still show the dialog.
		if (!pendingPlannerHint || !isOnSelectedTab())
			return;

		// syncExec runs the dialog on the UI thread and returns only after it has finished.
		getDisplay().syncExec(this::showPlannerHintDialog);
	}

	private void showPlannerHintDialog()
	{
		MessageDialogs.showSuppressible(getShell(),
			"Explain query",
			"The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n\n" +
				"To run the full explanation of the query, click the light bulb icon in the toolbar of the \"Explain\" tab.",
			SWT.ICON_INFORMATION,
			"explain_run_full",
			new String[] {IDialogConstants.OK_LABEL},
			0,
			-1);

		pendingPlannerHint = false;
	}

	private void createPlanHolder()
	{
		UiThread.checkThread(this);

		// The progress widget is given cancelPendingExplain as its callback argument.
		this.planHolder = new ProgressAnimation(this, SWT.NONE, true, false, this::cancelPendingExplain);
		this.planHolder.setLayoutData(
			GridDataBuilder.fillDefaults()
				.span(1,1)
				.align(SWT.FILL, SWT.BOTTOM)
				.create());
	}

	/**
	 * Visibility and the GridData exclude flag change together, because a hidden but included
	 * holder would still reserve its row; layout() then applies the change.
	 */
	private void showPlanHolder()
	{
		planHolder.setVisible(true);
		((GridData) planHolder.getLayoutData()).exclude = false;
		layout();
	}

	private void hidePlanHolder()
	{
		planHolder.setVisible(false);
		((GridData) planHolder.getLayoutData()).exclude = true;
		layout();
	}

	private void createHeader()
	{
		this.headerBar = new Composite(this, SWT.NONE);
		this.headerBar.setLayoutData(
			GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.create());
		headerBar.addPaintListener(e -> {
			UiThread.drawBorder(e.gc,
				headerBar, false, true, false, false);
		});

		// Profiler mode gets a two-column icon-and-text message bar; every other mode gets a
		// toolbar whose two items stay disabled until a result arrives.
		if (mode == TabType.QUERY_PROFILER)
		{
			headerBar.setLayout(LayoutFactory.fillDefaults()
				.numColumns(2)
				.spacing(5, -1)
				.margins(5,5, 5, 6)
				.create());
			this.headerBar.setBackground(MessageType.INFO.getBackgroundColor());

			this.infoIcon = new Label(headerBar, SWT.NONE);
			this.infoIcon.setImage(IconManager.getIcon(IconKey.Info));
			this.infoIcon.setBackground(MessageType.INFO.getBackgroundColor());

			this.infoText = new Label(headerBar, SWT.NONE);
			this.infoText.setText("");
			this.infoText.setBackground(MessageType.INFO.getBackgroundColor());
		}
		else {
			headerBar.setLayout(LayoutFactory.fillDefaults()
				.margins(5,5, 5, 6)
				.create());
			this.toolBar = WidgetFactory.TOOL_BAR.create(headerBar);
			this.toolBar.setLayoutData(
				GridDataBuilder.fillDefaults()
					.align(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.create());

			this.runFullItem = new ToolItem(toolBar, SWT.PUSH);
			this.runFullItem.setImage(IconManager.getIcon(IconKey.ExplainFull));
			this.runFullItem.setEnabled(false);
			this.runFullItem.setText("Run full explain");
			this.runFullItem.setToolTipText("Run full explain");
			this.runFullItem.addSelectionListener(new ExecutionStatsListener(this));

			this.jsonItem = new ToolItem(toolBar, SWT.PUSH);
			this.jsonItem.setImage(IconManager.getIcon(IconKey.DocumentView));
			this.jsonItem.setText("View JSON");
			this.jsonItem.setToolTipText("View original JSON document");
			this.jsonItem.setEnabled(false);
			this.jsonItem.addSelectionListener(new ViewJsonListener(this));

		}
	}

	private void createPlanPanel()
	{
		this.planPanel = new Composite(this, SWT.NONE);
		this.planPanel.setLayoutData(GridDataBuilder.fillDefaults()
			.align(SWT.FILL, SWT.FILL)
			.span(1,1)
			.grab(true, true)
			.create());
		this.planPanel.setLayout(LayoutFactory.fillDefaults()
			.create());

		this.planTreeView = new FactoryHost(planPanel);
	}

	/**
	 * Hides the plan panel and lays out the parent with all descendants; currentPlan is kept, so
	 * the JSON view still opens the last plan.
	 */
	public void clearPlan()
	{
		if (UiThread.isDisposed(this.planPanel))
		{
			return;
		}

		this.planPanel.setVisible(false);
		this.planPanel.getParent().layout(true,true);

	}

	/**
	 * Needs QUERY_PROFILER mode, the only mode that creates infoText and infoIcon; without effect
	 * until rebuild() has run (showPlan refused by the licence check builds nothing). The warning
	 * background selects the warning icon; any other colour gets the info icon.
	 */
	public void showMessage(String content, Color bgcolor)
	{
		if (UiThread.isDisposed(this.planPanel))
		{
			return;
		}

		// Reshows a panel that clearPlan may have hidden before the message bar is filled.
		this.planPanel.setVisible(true);
		this.planPanel.getParent().layout(true,true);
		this.headerBar.setBackground(bgcolor);
		this.infoText.setBackground(bgcolor);
		this.infoIcon.setBackground(bgcolor);
		if (MessageType.WARNING.getBackgroundColor().equals(bgcolor))
		{
			this.infoIcon.setImage(IconManager.getIcon(IconKey.WarningYellowBackground));
		}
		else {
			this.infoIcon.setImage(IconManager.getIcon(IconKey.InfoBlueBackground));
		}
		this.infoText.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		this.infoText.setText(content);

		this.headerBar.layout(true,true);
	}

	protected void openPlanDetails()
	{

		if (!app.utils.AppInfo.isFeatureEnabled(getShell(), app.utils.AppFeature.VISUAL_EXPLAIN))
		{
			return;
		}

		// Nothing opens until a plan has been set; the document shown is the one held by the last
		// plan.
		if (this.currentPlan != null)
		{
			UiThread.openDocument(getShell(), this.currentPlan.getDocument());
		}
	}

	/**
	 * Run 'explain' for the given query
	 */
	public void loadPlan(PageRequest query, ExplainVerbosity verbosity)
	{
		if (!app.utils.AppInfo.isFeatureEnabled(getShell(), app.utils.AppFeature.VISUAL_EXPLAIN))
		{
			return;
		}

		rebuild();

		// Cancelling first also resets the buttons and hides progress; runExplain then shows the
		// progress holder again for the new run.
		this.cancelPendingExplain();

		this.query = query;
		this.runExplain(verbosity);
	}

	private void runExplain(ExplainVerbosity verbosity)
	{
		showPending();
		// Captured locally so the callback can tell by identity whether a later loadPlan replaced
		// this.query before the result arrived.
		PageRequest query = this.query;
		// The display's asyncExec is passed as the executor argument; asyncExec queues a runnable
		// for the UI thread.
		this.pendingExplain = this.explainer.runAggregation(query,
			verbosity,
			getShell().getDisplay()::asyncExec,
			(BiConsumer<ExplainPlan, Throwable>) (explainPlan, e) -> {

				// log the telemetry event
				if (e == null)
				{
					// Telemetry is logged before the disposal and staleness checks, so dropped
					// results are counted as well.
					TelemetryLogger.INSTANCE.logExplainExecuted(verbosity);
				}
				else
				{
					TelemetryLogger.INSTANCE.logExplainFailed(verbosity);
				}

				if (isDisposed())
				{
					// the view may have been closed in the meanwhile
					return;
				}

				if (query != this.query)
				{
					// a different query was started in the meanwhile
					// - ignore the result of the previous query
					return;
				}

				// Runs before the error branch, so the progress holder is hidden and the buttons
				// are reset on failure too.
				updateButtons(explainPlan);

				if (e != null)
				{
					// An error whose cause is InterruptedException ends the callback without an
					// error dialog.
					if (!(e.getCause() instanceof InterruptedException))
					{
						MessageDialogs.showError(getShell(),
							"Explain failed",
							"Failed to determine query execution plan",
							e);
					}

					return;
				}

				setPlan(explainPlan);

				if (verbosity == ExplainVerbosity.QUERY_PLANNER)
				{
					this.checkPlannerHint();
				}
			}
		);

	}

	private void cancelPendingExplain()
	{
		if (this.pendingExplain == null)
		{
			// there is no pending task, nothing to do
			return;
		}

		// Cancels the pending task, resets the buttons with no new plan, then forgets the task.
		this.pendingExplain.cancel();
		this.updateButtons(null);
		this.pendingExplain = null;
	}

	private void setPlan(ExplainPlan explainPlan)
	{
		// Stored before rendering, so updateButtons and openPlanDetails see the plan even if
		// render throws.
		this.currentPlan = explainPlan;
		this.planTreeView.render(explainPlan);
	}
}
