/*
 * Holds the reduce(key, values) function of a map-reduce job in a code editor prefilled from a
 * bundled template, with a checkbox that turns the stage on or off. collectParameters validates
 * the editor text through the owner's job runner and stores it under "reduce". showInput and
 * showOutput hand sample runs to the owner, and both descriptions quote the owner's current limit.
 * getOrCreate reuses a matching tab or builds and registers one, while createState and the state
 * constructor save and restore it through ReduceFunctionTabState.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils;
import t3.utils.editor.code.CodeEditor;
import t3.utils.store.AppSettings;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.telemetry.TelemetryLogger;

public final class ReduceFunctionTab extends ParametersTab implements SampleActions
{
	protected CodeEditor editor;

	/**
	 * Same string as ReduceFunctionTabState.getType().
	 */
	private static final String STATE_TYPE = "ReduceFunctionTab";
	
	/**
	 * The lookup attributes hold only the owner, unlike DataInTab, whose attributes also include
	 * the field texts.
	 */
	public static ReduceFunctionTab getOrCreate(MapReduceTab owner)
	{
		TabContext attrs = new TabContext("owner", owner);
		ReduceFunctionTab tab = ActionCallback.find(ReduceFunctionTab.class, attrs);
		if (tab == null)
		{
			tab = new ReduceFunctionTab(owner);
			tab.register();
		}
		return tab;
	}

	public ReduceFunctionTab(MapReduceTab owner)
	{
		super(owner);
		tabItem.setToolTipText("Set the reduce(key, values) function");
		buildLayout(this);
	}
	
	/**
	 * Restore path: the layout is built with the template text first, and loadState then applies
	 * the saved state, including the use-in-job flag.
	 */
	ReduceFunctionTab(ReduceFunctionTabState state, TabContext attrs)
	{
		this((MapReduceTab) attrs.get("owner"));
		initialize();
		loadState(state);
	}

	@Override
	public String getTabName()
	{
		return "reduce()";
	}

	protected void buildLayout(Composite parent)
	{
		// Only the header row goes in this grid. The separator and the editor are added to parent
		// directly, so the editor can fill the remaining space.
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		content.setLayout(LayoutFactory.gridLayout().numColumns(4).margins(5, 5).build());

		// Reduce function
		new Label(content, SWT.NONE).setText("reduce(key, values) function:");
		UiThread.createHelpText(content, TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/reduce_function_info.txt"));
		
		// The checkbox sits in the same header row as the label and the help text.
		createEnableCheckbox(content, "Use reduce");
		
		UiThread.addSeparator(parent);

		editor = createEditor(parent);
		
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		editor.setText(TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/reduce_function_template.txt"));
		editor.addListener(new ReintroduceListener(this));

		registerControl(editor, "reduceFunction");

	}

	@Override
	protected List collectParameters(Map map)
	{
		// The editor text is always validated, even when empty, so this adds one error at most.
		List errors = new ArrayList(1);
		
		String err = owner.jobRunner.validateReduceFunction(editor.getText());
		if (err == null)
			map.put("reduce", editor.getText());
		else
			errors.add("[" + getTabName() + "] " + err);
		
		return errors;
	}

	@Override
	public void showInput()
	{
		TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("REDUCE", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		owner.runPreviewJob("reduce() sample input", false);
	}

	@Override
	public void showOutput()
	{
		TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("REDUCE", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		owner.runInlineJob("reduce() sample output", false);
	}
	
	@Override
	public String getInputDescription()
	{
		// The limit is read on each call, so the text follows the owner's current value.
		return "Sample the data fed into the reduce() function.\n\n" + 
				"A custom map-reduce job will be submitted to the server " + 
				"with a limit of " + owner.getLimit();
	}

	@Override
	public String getOutputDescription()
	{
		return "Sample the output of the reduce() function.\n\n" + 
				"A custom map-reduce job will be submitted to the server " + 
				"with a limit of " + owner.getLimit();
	}

	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		
		// Focus goes to the editor's viewer control whether or not the stage is used in the job.
		if (active)
			editor.getViewer().getControl().setFocus();
	}

	public static String getSubordinateStateKey()
	{
		return "reduceFunctionTab";
	}

	/**
	 * fillState runs before saveState adds the "useInJob" flag.
	 */
	public final ReduceFunctionTabState createState()
	{
		ReduceFunctionTabState state = new ReduceFunctionTabState();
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
