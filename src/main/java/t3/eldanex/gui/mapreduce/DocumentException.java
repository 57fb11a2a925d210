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
 * finalize() stage: an optional editor holding the finalize function, filled with a template at
 * build time.
 */
public final class DocumentException extends ParametersTab implements SampleActions
{
	protected CodeEditor editor;

	private static final String STATE_TYPE = "FinalizeTab";
	
	/**
	 * Reuses a registered tab for this owner; only a new tab is registered.
	 */
	public static DocumentException getOrCreate(MapReduceTab owner)
	{
		TabContext attrs = new TabContext("owner", owner);
		DocumentException tab = ActionCallback.find(DocumentException.class, attrs);
		if (tab == null)
		{
			tab = new DocumentException(owner);
			tab.register();
		}
		return tab;
	}

	public DocumentException(MapReduceTab owner)
	{
		super(owner);
		tabItem.setToolTipText("Set the finalize(key, reducedValue) function");
		buildLayout(this);
	}
	
	/**
	 * Default build first, then initialize and the saved state overwrite the template and enable
	 * flag.
	 */
	DocumentException(FinalizeTabState state, TabContext attrs)
	{
		this((MapReduceTab) attrs.get("owner"));
		initialize();
		loadState(state);
	}

	@Override
	public String getTabName()
	{
		return "finalize()";
	}

	protected void buildLayout(Composite parent)
	{
		Composite content = new Composite(parent, SWT.NONE);
		content.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		content.setLayout(LayoutFactory.gridLayout().numColumns(4).margins(5, 5).build());

		// Reduce function
		new Label(content, SWT.NONE).setText("finalize(key, reducedValue) function:");
		// The help text and template are loaded from resources next to MapReduceTab.
		UiThread.createHelpText(content, TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/finalize_function_info.txt"));
		
		createEnableCheckbox(content, "Use finalize");
		
		// Separator and editor go into parent, not content, so the editor can fill the remaining
		// space.
		UiThread.addSeparator(parent);

		editor = createEditor(parent);
		
		editor.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		editor.setText(TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/finalize_function_template.txt"));

		// The editor text is saved and restored under the key "finalizeFunction".
		registerControl(editor, "finalizeFunction");

	}

	@Override
	protected List collectParameters(Map map)
	{
		// The function goes into the map under "reduce" only when validateFunction returns no
		// error.
		List errors = new ArrayList(1);
		
		String err = owner.jobRunner.validateFinalizeFunction(editor.getText());
		if (err == null)
			map.put("finalize", editor.getText());
		else
			errors.add("[" + getTabName() + "] " + err);
		
		return errors;
	}

	@Override
	public void showInput()
	{
		TelemetryLogger.INSTANCE.logExecutedInputToStageInMapReduceScreen("FINALIZE", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		// Both run an inline job with the owner's limit; only the output includes finalize().
		owner.runInlineJob("finalize() sample input", false);
	}

	@Override
	public void showOutput()
	{
		TelemetryLogger.INSTANCE.logExecutedOutputFromStageInMapReduceScreen("FINALIZE", owner.retainResults, AppSettings.getInstance().getSessionId().toString());
		owner.runInlineJob("finalize() sample output", true);
	}
	
	@Override
	public String getInputDescription()
	{
		return "Sample the values fed into the finalize() function.\n\n" + 
				"A custom map-reduce job will be submitted to the server " + 
				"with a limit of " + owner.getLimit();
	}

	@Override
	public String getOutputDescription()
	{
		return "Sample the output of the finalize() function.\n\n" + 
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

	/** Shows the given finalize function in the editor. */
	public void setFunction(String function)
	{
		editor.setText(function);
	}

	public static String getSubordinateStateKey()
	{
		return "finalizeFunctionTab";
	}

	public final FinalizeTabState createState()
	{
		FinalizeTabState state = new FinalizeTabState();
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
