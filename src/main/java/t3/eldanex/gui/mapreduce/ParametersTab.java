package t3.eldanex.gui.mapreduce;

import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.swt.UiThread;

/**
 * Base for a stage tab whose values feed the map-reduce call; each subclass owns one slot in
 * owner.panels, keyed by its tab name.
 */
public abstract class ParametersTab extends EditorPanel
{
	/**
	 * This tab will be used as parameter of the map-reduce call, unless this is <code>false</code>.
	 */
	protected boolean enabled = true;

	protected MapReduceTab owner;

	protected org.eclipse.swt.widgets.Button enableButton;

	public ParametersTab(MapReduceTab owner)
	{
		super(owner.stagesFolder);
		this.owner = owner;

		// Only one tab per name is kept: an existing tab with the same name is closed before this
		// one takes its key.
		if (owner.panels.containsKey(getTabName()))
		{
			Logger.error("MapReduceTab: " + getTabName() + ": Opening a new tab while the other still exists");
			((ParametersTab) owner.panels.get(getTabName())).close();
		}

		owner.panels.put(getTabName(), this);
		// On dispose the entry is removed, but only while it still points at this tab, so a
		// replacement is not evicted.
		tabItem.addDisposeListener((e) -> unregister());

		// Pull the names up to the tab title
		setUsedInJob(true);
	}

	protected CodeEditor createEditor(Composite parent)
	{
		// The editor is created with the JAVA_JSON format; every edit triggers a parameter change
		// and marks the owner as modified.
		CodeEditor editor = new CodeEditor(parent, SWT.NONE, CodeFormat.JAVA_JSON, 6);
		editor.addListener(new ParametersChangeListener(this));
		editor.addListener((ModifyListener) (e -> owner.setModified(true)));
		// Focus in the editor puts the stages area in focus and refreshes the tab's actions.
		editor.addEditorFocusListener(new TabFocusListener(this));
		editor.addEditorFocusListener(new FocusRefreshListener(this));
		return editor;
	}

	/**
	 * Populates the map with values of the tab.
	 * 
	 * @param map        The map to feed
	 * @return A list of validation errors
	 */
	protected abstract List<String> collectParameters(Map<String, Object> map);

	/**
	 * Removes us from the tab map.
	 */
	protected void unregister()
	{
		// The two-argument remove deletes the entry only if it maps to this instance.
		if (owner.panels.remove(getTabName(), this))
			Logger.debug(getTabName() + " was removed from the map<String, ParametersTab>");
	}

	/**
	 * Keeps the flag, the checkbox (when it exists yet) and the tab title in step; the constructor
	 * calls this before any checkbox is built.
	 */
	public void setUsedInJob(boolean enabled)
	{
		this.enabled = enabled;
		
		if (enableButton != null)
		{
			enableButton.setSelection(enabled);
		}
		
		tabItem.setText(getTitle());
	}

	public boolean isUsedInJob()
	{
		return enabled;
	}

	/**
	 * Shows the current state of the tab in its check box and its title.
	 */
	public void refreshPanel()
	{
		setUsedInJob(enabled);
	}

	protected Button createEnableCheckbox(Composite parent, String title)
	{
		// Both selection listeners react to a toggle: one handles enabling, the other moves focus
		// to the stages area.
		enableButton = UiThread.createCheckbox(parent);
		enableButton.setText(title);
		enableButton.setSelection(isUsedInJob());
		enableButton.addSelectionListener(new EnableSelectionListener(this));
		enableButton.addFocusListener(new EnableFocusListener(this));
		enableButton.addSelectionListener(new StagesSelectionListener(this));
		return enableButton;
	}

	public abstract String getTabName();

	@Override
	public String getTitle()
	{
		// The title is also read after disposal, when getTabName-based text must not touch the
		// widget.
		if (isDisposed())
			return "(disposed)";

		return getTabName() + (isUsedInJob() ? "" : " [disabled]");
	}

	protected void saveState(AbstractQueryBuilder builder)
	{
		builder.put("useInJob", enabled);
	}

	protected void loadState(AbstractQueryBuilder state)
	{
		// The cast unboxes the stored value, so a state lacking "useInJob" throws a
		// NullPointerException here.
		setUsedInJob((boolean) state.get("useInJob"));
	}

}
