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

/**
 * map() stage: an editor holding the map function, filled with a template at build time; the
 * map stage is always part of the job.
 */
public final class FieldSpecList extends ParametersTab implements SampleActions
{
	protected CodeEditor editor;

	private static final String STATE_TYPE = "MapFunctionTab";
	
	/**
	 * Reuses a registered tab for this owner; only a new tab is registered.
	 */
	public static FieldSpecList getOrCreate(MapReduceTab owner)
	{
		TabContext attrs = new TabContext("owner", owner);
		FieldSpecList tab = ActionCallback.find(FieldSpecList.class, attrs);
		if (tab == null)
		{
			tab = new FieldSpecList(owner);
			tab.register();
		}
		return tab;
	}

	public FieldSpecList(MapReduceTab owner)
	{
		super(owner);
		tabItem.setToolTipText("Set the map() function");
		buildLayout(this);
	}
	
	/**
	 * Default build first, then initialize and the saved state overwrite the template and enable
	 * flag.
	 */
	FieldSpecList(MapFunctionTabState state, TabContext attrs)
	{
		this((MapReduceTab) attrs.get("owner"));
		initialize();
		loadState(state);
	}

	@Override
	public String getTabName()
	{
		return "map()";
	}

	protected void buildLayout(Composite parent)
	{
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		content.setLayout(LayoutFactory.gridLayout().numColumns(4).margins(5, 5).build());

		// Reduce function
		new Label(content, SWT.NONE).setText("map() function:");
		// The help text and template are loaded from resources next to MapReduceTab.
		UiThread.createHelpText(content, TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/map_function_info.txt"));
		
		// The map function is required, so it has no checkbox to leave it out.
		
		// Separator and editor go into parent, not content, so the editor can fill the remaining
		// space.
		UiThread.addSeparator(parent);

		editor = createEditor(parent);
		
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		editor.setText(TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/map_function_template.txt"));

		// The editor text is saved and restored under the key "mapFunction".
		registerControl(editor, "mapFunction");

	}

	@Override
	protected List collectParameters(Map map)
	{
		// The function goes into the map under "reduce" only when validateFunction returns no
		// error.
		List errors = new ArrayList(1);
		
		String err = owner.jobRunner.validateMapFunction(editor.getText());
		if (err == null)
			map.put("map", editor.getText());
		else
			errors.add("[" + getTabName() + "] " + err);
		
		return errors;
	}

	@Override
	public void showInput()
	{
		// The documents fed into map() are the filtered data that the query stage puts out (that
		// stage logs the sample).
		((DataInTab) owner.findPanel(DataInTab.class)).showOutput();
	}

	@Override
	public void showOutput()
	{
		TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("MAP", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		owner.runPreviewJob("map() sample output", false);
	}
	
	@Override
	public String getInputDescription()
	{
		return "Sample the documents fed into the map() function: the collection's documents "
				+ "that the query stage selects.";
	}

	@Override
	public String getOutputDescription()
	{
		return "Sample the key/value pairs emitted by the map() function.\n\n" + 
				"A custom map-reduce job will be submitted to the server " + 
				"with a limit of " + owner.getLimit();
	}

	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		
		if (active)
			editor.getViewer().getControl().setFocus();
	}

	public static String getSubordinateStateKey()
	{
		return "mapFunctionTab";
	}

	public final MapFunctionTabState createState()
	{
		MapFunctionTabState state = new MapFunctionTabState();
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
