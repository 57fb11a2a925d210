/*
 * Builds and runs the input stage of a map-reduce screen, where three text fields hold a query, a
 * sort and a limit. collectParameters validates these fields through the owner's job runner and
 * copies them into a parameter map. buildQuery reads that map back to build a find query over the
 * owner's collection, and showOutput loads the result into a new results tab; showInput loads the
 * whole collection unfiltered. Edits to a field refresh the summary and mark the owner modified,
 * and pressing Enter reruns showOutput. createState and the package-private state constructor save
 * and restore the tab through DataInTabState.
 */
package t3.eldanex.gui.mapreduce;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.TabFolders;
import app.utils.TextUtils;
import app.utils.docsview.LiveCollectionView;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.mongoquery.FindQuery;
import t3.utils.mongoquery.PageRequest;
import t3.utils.store.AppSettings;
import t3.utils.keys.KeyListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

public final class DataInTab extends ParametersTab implements SampleActions
{
	/**
	 * Filter document for the input. It starts as "{ }" and reaches validateQuery without being
	 * trimmed.
	 */
	protected Text queryText;
	protected Text sortText;
	/**
	 * Holds the row limit as text. A value that is blank after trimming adds no limit; any other
	 * value is decoded by collectParameters.
	 */
	protected Text limitText;

	/**
	 * See {@link #updateSummary()}
	 */
	protected ModifyListener summaryListener = (e) -> updateSummary();

	/**
	 * Same string as DataInTabState.getType(), so both name one saved tab type.
	 */
	private static final String STATE_TYPE = "DataInTab";

	/**
	 * Returns the tab that ActionCallback.find matches to the owner and these three texts, or else
	 * builds and registers a new one. Null texts keep the field defaults, because the setters skip
	 * null.
	 */
	public static DataInTab getOrCreate(MapReduceTab owner, String query, String sort, String limit)
	{
		TabContext attrs = new TabContext("owner", owner, "query", query, "sort", sort, "limit", limit);
		DataInTab tab = ActionCallback.find(DataInTab.class, attrs);
		if (tab == null)
		{
			tab = new DataInTab(owner, query, sort, limit);
			tab.register();
		}
		return tab;
	}

	/**
	 * buildLayout must run before the setters, since they write into the text fields it creates.
	 */
	public DataInTab(MapReduceTab owner, String query, String sort, String limit)
	{
		super(owner);
		tabItem.setToolTipText("Query/Sort/Limit (configure && optimize input data)");
		buildLayout(this);

		setQuery(query);
		setSort(sort);
		setLimit(limit);
	}

	/**
	 * Restore path: the owner comes from attrs under "owner", and the fields start at their
	 * defaults. loadState then applies the saved state, including the use-in-job flag read by
	 * ParametersTab.loadState.
	 */
	DataInTab(DataInTabState state, TabContext attrs)
	{
		this((MapReduceTab) attrs.get("owner"));
		initialize();
		loadState(state);
	}

	public DataInTab(MapReduceTab owner)
	{
		this(owner, null, null, null);
	}

	/**
	 * @return The {@link FindQuery} that will be input to the map function.
	 * @throws Exception If the query or sort string is invalid.
	 */
	protected PageRequest buildQuery() throws Exception
	{
		// Starts from the owner's connection, database and collection; the steps below narrow it.
		FindQuery query = FindQuery.of(owner.getConnection(), owner.getDatabaseName(), owner.getCollectionName());

		// Collect query parameters, including the value from this tab
		Map params = new HashMap();
		// Any validation error stops the build, and the messages are joined one per line into a
		// single exception. For example, a bad query plus a limit of 0 gives a two-line message.
		List errors = collectParameters(params);
		if (!errors.isEmpty())
			throw new Exception(String.join("\n", errors));

		// An absent query becomes the empty string, so setQuery is still called when the field was
		// left empty.
		String queryStr = Strings.nullToEmpty(TextUtils.asString(params.get("query"))).trim();
		try
		{
			query.setQuery(queryStr);
		}
		catch (InvalidJsonException jsyn)
		{
			// The parse detail is replaced by this fixed text, which showOutput passes to
			// owner.showError.
			throw new Exception("Invalid query string");
		}
		String sort = Strings.nullToEmpty(TextUtils.asString(params.get("sort"))).trim();
		// Unlike the query, the sort is applied only when present.
		if (!sort.isEmpty())
			try
			{
				query.setSort(sort);
			}
			catch (InvalidJsonException jsyn)
			{
				throw new Exception("Invalid sort string");
			}

		// collectParameters stores a limit only when it is above zero, so 0 here means the field
		// was blank. The cast relies on the stored value being an Integer.
		query.withLimit((Integer) params.getOrDefault("limit", 0));

		return query;
	}

	@Override
	public void showInput()
	{
		TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("DATA_IN", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		// Unlike showOutput, this does not clear earlier result tabs first.
		LiveCollectionView view = owner.createResultsTab("Input collection");
		view.setTabItem(owner.getTabItem());

		try
		{
			// The query, sort and limit fields are not used here, so the view shows the whole
			// collection.
			FindQuery query = FindQuery.of(owner.getConnection(), owner.getDatabaseName(), owner.getCollectionName());
			view.loadSource(owner.getConnection(), query);
		}
		catch (Exception e1)
		{
			// Failures are logged at debug level and shown to the user as the exception message,
			// so they are not thrown out of the UI handler.
			Logger.debug(e1);
			owner.showError(e1.getMessage());
		}
	}

	@Override
	public void showOutput()
	{
		TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("DATA_IN", owner.retainResults, AppSettings.getInstance().getSessionId().toString());

		// Remove older output tabs
		if (!owner.retainResults)
			TabFolders.clear(owner.resultsFolder);

		LiveCollectionView view = owner.createResultsTab("Filtered input data");
		view.setTabItem(owner.getTabItem());

		try
		{
			// Validation and JSON errors from buildQuery land in the catch below, and the results
			// tab created above stays open.
			PageRequest query = buildQuery();
			view.loadSource(owner.getConnection(), query);
		}
		catch (Exception e1)
		{
			Logger.debug(e1);
			owner.showError(e1.getMessage());
		}
	}

	@Override
	public String getInputDescription()
	{
		return "Show input collection";
	}

	@Override
	public String getOutputDescription()
	{
		return "Show filtered input data";
	}

	@Override
	public String getTabName()
	{
		return "Input data";
	}

	protected void buildLayout(Composite container)
	{
		// The fields scroll when the page is lower than they are.
		Composite content = new Composite(new ScrolledComposite(container, SWT.V_SCROLL), SWT.NONE);
		// Layout data goes on the ScrolledComposite, which fills the container, and not on the
		// inner content.
		content.getParent().setLayoutData(GridDataBuilder.create().fill(true, true).build());
		UiThread.configureScrolling(content);
		// Four columns per row: a label, a field spanning two columns, and the help text.
		content.setLayout(LayoutFactory.gridLayout().numColumns(4).margins(5, 5).build());

		// Active checkbox
		Composite topGroup = new Composite(content, SWT.NONE);
		topGroup.setLayout(LayoutFactory.gridLayout().build());
		// The checkbox row spans all four columns.
		topGroup.setLayoutData(GridDataBuilder.create().span(4, 1).build());
		createEnableCheckbox(topGroup, "Use filter/sort/limit");

		// Query
		new Label(content, SWT.NONE).setText("Query:");
		queryText = new Text(content, SWT.BORDER);
		queryText.setText("{ }");
		queryText.setLayoutData(GridDataBuilder.create().fill(true, false).span(2, 1).build());
		UiThread.createHelpText(content, "Optional. Filter the data that will be part of this map-reduce job");

		// Sort
		new Label(content, SWT.NONE).setText("Sort:");
		sortText = new Text(content, SWT.BORDER);
		sortText.setText("{ }");
		sortText.setLayoutData(GridDataBuilder.create().fill(true, false).span(2, 1).build());
		UiThread.createHelpText(content, "Optional. Sort the data before they are fed to this map-reduce job. " + "Must be in an existing index for this collection. " + "Will only affect performance.");

		// Limit
		new Label(content, SWT.NONE).setText("Limit:");
		limitText = new Text(content, SWT.BORDER);
		limitText.setText("");
		// Unlike query and sort, the limit field does not stretch across its cells.
		limitText.setLayoutData(GridDataBuilder.create().span(2, 1).build());
		UiThread.createHelpText(content,
				"Optional. Specifies a maximum number of documents for the input into the map function. "+
				"Leave it blank to use all documents.");
		
		// The table starts empty; the key listener below is built from it and shared by all three
		// fields.
		ShortcutTable shortcuts = new ShortcutTable();
		// Pressing Enter in a field triggers showOutput, so the filtered data is
		// shown again.
		queryText.addListener(SWT.DefaultSelection, (e) -> showOutput());
		sortText.addListener(SWT.DefaultSelection, (e) -> showOutput());
		limitText.addListener(SWT.DefaultSelection, (e) -> showOutput());
		KeyListener keysListener = KeyListeners.createKeyListener(shortcuts);
		queryText.addKeyListener(keysListener);
		sortText.addKeyListener(keysListener);
		limitText.addKeyListener(keysListener);
		
		// Refresh summary on change
		queryText.addModifyListener(summaryListener);
		sortText.addModifyListener(summaryListener);
		limitText.addModifyListener(summaryListener);

		// When this tab is modified, set "isModified"
		ModifyListener modListener = (e) -> owner.setModified(true);
		queryText.addModifyListener(modListener);
		sortText.addModifyListener(modListener);
		limitText.addModifyListener(modListener);

		// Focus in any field sets the owner's focus area to the stages.
		StagesFocusListener focusListener = new StagesFocusListener(this);
		queryText.addFocusListener(focusListener);
		sortText.addFocusListener(focusListener);
		limitText.addFocusListener(focusListener);
		
		// These keys are the same names that collectParameters puts into the parameter map.
		registerControl(queryText, "query");
		registerControl(sortText, "sort");
		registerControl(limitText, "limit");

		// Runs once so the summary reflects the default texts before any edit.
		updateSummary();
	}

	/**
	 * Null leaves the current text unchanged, while an empty string clears it.
	 */
	public void setQuery(String query) {
		if (query != null) {
			queryText.setText(query);
		}
	}

	public void setSort(String sort) {
		if (sort != null) {
			sortText.setText(sort);
		}
	}

	public void setLimit(String limit) {
		if (limit != null) {
			limitText.setText(limit);
		}
	}
	
	/**
	 * Joins the non-empty fields with a blank line between entries. For example, query "{a:1}" and
	 * limit " 5 " give "Query: {a:1}\n\nLimit: 5". Only the limit is trimmed.
	 */
	public void updateSummary()
	{
		StringBuilder summary = new StringBuilder();
		
		String query = queryText.getText();
		if (!query.isEmpty())
			summary.append("Query: ").append(query);

		String sort = sortText.getText();
		if (!sort.isEmpty())
			summary.append("\n\nSort: ").append(sort);
		
		String limit = limitText.getText().trim();
		if (!limit.isEmpty())
			summary.append("\n\nLimit: ").append(limit);

	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		if (active)
		{
			// Focus goes to the query field only while the tab is used in the job; otherwise it
			// goes to the enable checkbox.
			if (isUsedInJob())
				queryText.setFocus();
			else
				enableButton.setFocus();
		}
	}

	@Override
	protected List collectParameters(Map map)
	{
		// Each field adds at most one error, hence the capacity of 3. An empty query, or a sort or
		// limit that is blank after trimming, adds nothing and leaves its key out of the map.
		List errors = new ArrayList(3);

		// Query
		String query = queryText.getText();
		// Only emptiness is checked here, so a query made of spaces is still sent to
		// validateQuery.
		if (!query.isEmpty())
		{
			String err = owner.jobRunner.validateQuery(query);
			if (err == null)
				map.put("query", query);
			else
				errors.add("[" + getTabName() + "] Query: " + err);
		}

		// Sort
		String sort = sortText.getText().trim();
		if (!sort.isEmpty())
		{
			// The sort is checked with the same validator as the query.
			String err = owner.jobRunner.validateQuery(sort);
			if (err == null)
				map.put("sort", sort);
			else
				errors.add("[" + getTabName() + "] Sort: " + err);
		}

		// Limit
		if (!limitText.getText().trim().isEmpty())
		{
			try
			{
				// Integer.decode also reads hex and octal, so "0x10" gives 16 and "010" gives 8.
				// "0" and "-3" decode but fail the check below.
				Integer limit = Integer.decode(limitText.getText().trim());
				if (limit > 0)
					map.put("limit", limit);
				else
					errors.add("[" + getTabName() + "] Limit: Must be greater than 0");
			}
			catch (NumberFormatException e)
			{
				// The message quotes the raw text, untrimmed.
				errors.add("[" + getTabName() + "] Limit: Cannot parse number out of '" + limitText.getText() + "'");
			}
		}

		return errors;
	}

	public static String getSubordinateStateKey()
	{
		return "dataInTab";
	}

	/**
	 * Builds a new state on each call: fillState fills it first, then ParametersTab.saveState adds
	 * the "useInJob" flag.
	 */
	public final DataInTabState createState()
	{
		DataInTabState state = new DataInTabState();
		fillState(state);
		saveState(state);

		return state;
	}

	@Override
	public AbstractQueryBuilder getState()
	{
		return createState();
	}

}
