/*
 * Provides one editor tab for a stored JavaScript function, with a name field and save, reload and
 * remove tool items above a code editor for the body. The constructor builds the widgets and adds
 * the tab to the pane unless a tab item is passed in. It loads the body through the validator so
 * only normalized text reaches the editor, then attaches listeners and shortcuts so later edits
 * mark the tab unsaved through setNeedsSave, which redraws the label. saveState writes the unsaved
 * flag, the function name and the shared new-function counter to a state map, which the state
 * constructor reads back. confirmClose asks about unsaved changes and records the answer on the
 * shared save request.
 */
package t3.eldanex.gui.functions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.SavableTab;
import app.utils.NamedThread;
import app.utils.SaveRequest;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.TabPane;
import t3.utils.swt.WidgetFactory;
import t3.utils.ar.tabs.TabContent;
import t3.utils.codec.js.functions.FunctionDetails;
import t3.utils.gui.dialogs.SaveDialog;
import t3.utils.gui.dialogs.SaveChangesChoice;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.jsoneditor.JsonValidator;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.CodeEditor;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;

public final class JsFunctionTab extends TabContent implements SavableTab
{
	/**
	 * Package-visible so FunctionNameListener can set its tooltip.
	 */
	Text nameInput;
	/**
	 * Parsed details of the body, read by updateTabLabel to show the argument list; replaced by
	 * refreshDetails.
	 */
	FunctionDetails functionDetails = new FunctionDetails("");

	protected CTabItem tab;
	protected String functionName;
	private CodeEditor bodyEditor;
	/**
	 * Static, so every tab shares it; each unnamed tab takes the current value and increments it,
	 * and restoring a tab overwrites it with the saved value.
	 */
	private static int newFuncCounter = 0;
	final FunctionsView owner;
	protected ToolItem reloadItem;
	protected ToolItem removeItem;
	/**
	 * True while the tab holds unsaved changes; it adds the "* " label prefix and makes
	 * confirmClose prompt.
	 */
	private boolean needsSave;
	private static final String FUNCTION_TAB_ID = "FunctionTab";
	
	boolean getNeedsSave()
	{
		return needsSave;
	}
	
	/**
	 * The widgets are fully built before the inherited resetState runs on the new tab.
	 */
	public static JsFunctionTab create(FunctionsView view, TabPane parent,
			String name, String func)
	{
		// create JS function tab
		JsFunctionTab retval = new JsFunctionTab(view, parent, name, func);
		
		retval.resetState();
		
		return retval;
	}
	
	private JsFunctionTab(FunctionsView view, TabPane parent, String name, String func)
	{
		this(view, parent, null, name, func);
	}
	
	/**
	 * Order matters: buildEditor must run first because setBody and setFunctionName use bodyEditor
	 * and nameInput, and the listeners are attached only after the initial text is loaded, so
	 * loading does not call setNeedsSave(true).
	 */
	private JsFunctionTab(final FunctionsView view, TabPane parent, CTabItem tabItem, String name, String body)
	{
		super(parent, SWT.NONE);

		this.owner = view;
		this.setLayout(LayoutFactory.fillDefaults().create());
		this.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());

		this.buildEditor(this);

		if (tabItem == null)
			this.tab = parent.addTab("", this, true);
		else
			this.tab = tabItem;
		
		this.functionName = name;
		// A tab opened without a name starts out unsaved.
		this.needsSave = (name == null);

		// With no body given, a one-line template function is loaded.
		if (body == null)
			body = "function () {\n\treturn;\n}";

		if (body != null && body.length() > 1000)
		{
			this.updateTabLabel();
		}
		// If the body fails validation, an error dialog is shown and the editor text is left as it
		// was.
		this.setBody(body);
		this.updateTabLabel();
		this.bodyEditor.getDocument().addDocumentListener(
				new FunctionBodyListener(this)
		);

		ShortcutTable bodyShortcuts = new ShortcutTable();
		// Both tables bind save and reload; only the name field's table also maps the confirm key
		// to save.
		bodyShortcuts.bind(ActionId.STORED_FUNCTIONS_SAVE).to(() -> view.saveFunction(this));
		bodyShortcuts.bind(ActionId.STORED_FUNCTIONS_RELOAD).to(() -> view.reloadFunction(this));

		ShortcutTable headerShortcuts = new ShortcutTable();
		headerShortcuts.bind(ActionId.STORED_FUNCTIONS_SAVE).to(() -> view.saveFunction(this));
		headerShortcuts.bind(ActionId.STORED_FUNCTIONS_RELOAD).to(() -> view.reloadFunction(this));
		headerShortcuts.bindKey(ShortcutSupport.confirmKey()).to(() -> view.saveFunction(this));

		bodyEditor.setEditorContext(view.editorContext);
		ShortcutListeners.install(bodyEditor.getViewer().getTextWidget(), bodyShortcuts);

		// The first unnamed tab gets new_func_0 and the counter becomes 1. functionName itself
		// stays null, so the label shows "<new>".
		if (name == null)
			this.setFunctionName("new_func_" + newFuncCounter++);
		else
			this.setFunctionName(name);

		nameInput.addModifyListener(new FunctionNameListener(this));
		
		ShortcutListeners.install(nameInput, headerShortcuts);

		// Reload and remove start enabled only when the tab was opened with an existing name.
		removeItem.setEnabled(name != null);
		reloadItem.setEnabled(name != null);
	}
	
	/**
	 * Expects owner, parent and tabItem in the context and needsSave and newFuncCounter in the
	 * map; unboxing a missing entry throws. With no body passed, the template is loaded first and
	 * restoreState then fills the registered controls.
	 */
	JsFunctionTab(StateMap stateMap, TabContext owner)
	{
		this(
				(FunctionsView) owner.get("owner"),
				(TabPane) owner.get("parent"),
				(CTabItem) owner.get("tabItem"),
				(String) stateMap.get("functionName"),
				null);
		
		this.restoreState();
		
		this.needsSave = (Boolean) stateMap.get("needsSave");
		// Overwrites the shared counter, including any increment made by the constructor when no
		// name was saved.
		newFuncCounter = (Integer) stateMap.get("newFuncCounter");
		
		this.updateTabLabel();
	}

	
	public void selectTab()
	{
		owner.tabFolder.setSelection(tab);
	}
	
	private void buildEditor(Composite parent)
	{
		Composite mainContainer = new Composite(parent, SWT.NONE);
		mainContainer.setLayout(LayoutFactory.fillDefaults().create());
		mainContainer.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, true).create());
		
		this.buildNameBar(mainContainer);
		
		// build body editor
		
		bodyEditor = new CodeEditor(mainContainer, SWT.NONE, CodeFormat.JAVA_JSON, 6);
		bodyEditor.setLayoutData(
				GridDataBuilder.fillDefaults().grab(true, true).create());
		this.registerControl(bodyEditor, "functionBody");
	}
	
	private void buildNameBar(Composite body)
	{
		Composite nameBar = new Composite(body, SWT.NONE);
		// Three columns: the label, the name field that grabs the spare width, and the toolbar.
		nameBar.setLayout(LayoutFactory.fillDefaults().numColumns(3).create());
		nameBar.setLayoutData(
				GridDataBuilder.fillDefaults().indent(0, 10).grab(true, false).create());
		
		new Label(nameBar, SWT.NONE).setText("Function name: ");
		
		// build function name input
		
		this.nameInput = new Text(nameBar, SWT.BORDER);
		nameInput.setLayoutData(
				GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		this.registerControl(nameInput, "functionNameInput");
		
		Composite actions = new Composite(nameBar, SWT.NONE);
		actions.setLayout(LayoutFactory.fillDefaults().create());
		actions.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.END, SWT.FILL).create());
		
		ToolBar bar = WidgetFactory.TOOLBAR.create(actions);
		
		ToolItem saveItem = new ToolItem(bar, SWT.PUSH);
		saveItem.setImage(IconManager.getImage(IconKey.Save));
		ShortcutSupport.setToolTip(saveItem, "Save to database", ActionId.STORED_FUNCTIONS_SAVE);
		saveItem.addSelectionListener(new SaveFunctionListener(this));

		reloadItem = new ToolItem(bar, SWT.PUSH);
		reloadItem.setImage(IconManager.getImage(IconKey.Refresh));
		ShortcutSupport.setToolTip(reloadItem, "Reload this function from the database", ActionId.STORED_FUNCTIONS_RELOAD);
		reloadItem.addSelectionListener(new ReloadFunctionListener(this));

		new ToolItem(bar, SWT.SEPARATOR);

		removeItem = new ToolItem(bar, SWT.PUSH);
		removeItem.setImage(IconManager.getImage(IconKey.Remove));
		removeItem.setToolTipText("Remove this function from the database.");
		removeItem.addSelectionListener(new RemoveFunctionListener(this));
	}
	
	private String getBodyText()
	{
		return this.bodyEditor.getText();
	}
	
	private void setBodyText(String text)
	{
		this.bodyEditor.setText(text);
	}
	
	/**
	 * Returns null after showing an error dialog when the current text fails validation.
	 */
	protected String getNormalizedBody()
	{
		return this.validateBody(this.getBodyText());
	}
	
	// sets bodyText to the normalized JS document if valid
	protected void setBody(String js)
	{			
		js = this.validateBody(js);
		
		if (js != null)
		{
			this.setBodyText(js);
		}
	}

	protected String getFunctionName()
	{
		String name = this.nameInput.getText();
		// Surrounding whitespace is dropped, so validation and saving see the trimmed name.
		return name.trim();
	}
	
	protected void setFunctionName(String name)
	{
		this.nameInput.setText(name);
	}
	
	/*
	 * Returns the normalized form of the given JS, or shows an error
	 * dialog and returns null if it is not valid.
	 */
	private String validateBody(String input)
	{
		try
		{
			return createValidator().normalize(input);
		}
		catch (InvalidJsonException jse)
		{
			// Errors are shown on the owning view's shell.
			ErrorDialogs.showError(owner.getShell(), jse);
			return null;
		}
	}
	
	/**
	 * With inBackground false, run() executes the work on the calling thread and no new thread
	 * starts.
	 */
	protected void refreshDetails(String source, boolean inBackground)
	{
		Thread getDetails = new NamedThread(() -> 
		{
			// prevent concurrent modification of functionDetails
			synchronized (functionDetails)
			{
				functionDetails = new FunctionDetails(source);
				if (functionDetails.isValid())
					this.getDisplay().asyncExec(() -> this.updateTabLabel());
			}
		}, "StoredJSManager::refreshDetails");
		
		if (inBackground)
			getDetails.start();
		else
			getDetails.run();
	}
	
	protected void updateTabLabel()
	{
		// A queued update can arrive after the tab has been closed.
		if (this.isDisposed())
		{
			return;
		}
		StringBuilder labelText = new StringBuilder();
		
		if (this.needsSave)
			labelText.append("* ");
		
		if (functionName == null)
			labelText.append("<new>");
		else
			labelText.append(functionName);
		
		// The tab text is set before the arguments are appended, so the argument list appears only
		// in the tooltip.
		tab.setText(labelText.toString());
		
		if (functionDetails != null
				&& functionDetails.isValid())
		{
			// Example: name "sum", unsaved, arguments a and b give tab "* sum" and tooltip "* sum
			// (a, b) - changes not saved"; "alpha, beta, gamma, delta" is over 15 characters and
			// becomes "...4 args...".
			String argStr = String.join(", ", functionDetails.getArguments());
			
			if (argStr.isEmpty())
				argStr = "no args";
			else if (argStr.length() > 15)
				argStr = "..." + functionDetails.getArguments().size() + " args...";
				
			labelText.append(" (" + argStr + ")");
		}
		
		if (this.needsSave)
			tab.setToolTipText(labelText.toString() + " - changes not saved");
		else
			tab.setToolTipText(labelText.toString());
	}
	
	public void setNeedsSave(boolean value)
	{
		// The label is redrawn only when the flag actually changes.
		if (value != this.needsSave)
		{
			this.needsSave = value;
			this.updateTabLabel();
		}
	}
	
	public void markChanged()
	{
		this.setNeedsSave(true);
		
		// Besides setting the flag, reload and remove are disabled.
		reloadItem.setEnabled(false);
		removeItem.setEnabled(false);
	}
	
	private JsonValidator createValidator()
	{
		return new JsFunctionValidator();
	}
	
	@Override
	public void confirmClose(SaveRequest state)
	{
		// An earlier tab's "discard all" answer closes this one without asking.
		if (state.discardAll)
		{
			return;
		}

		// If it doesn't need to be saved, just return
		if (this.needsSave == false)
			return;
		
		// The tab is brought forward so the user can see which function the dialog refers to.
		this.selectTab();
		
		SaveChangesChoice message = SaveDialog.open(this.getShell(),
				"JS Function",
				"The function contains unsaved changes.\n\n" +
				"Would you like to save the changes now?",
				state.multipleTabs);

		// call the callback indicating the selected action.
		switch (message)
		{
			case CANCEL:
				state.cancelled = true;
				break;
			case DISCARD_ALL:
				state.discardAll = true;
				break;
			// A failed save cancels the whole close request, not just this tab.
			case SAVE:
			{
				// If the save did not succeed, cancel everything
				if (!owner.trySaveFunction(this))
					state.cancelled = true;
				break;
			}
			// Any other choice leaves the request unchanged.
			default:
				break;
		}
	}

	@Override
	public void onTabSelected()
	{
	}

	public StateMap saveState()
	{
		StateMap stateMap = new StateMap();
		super.storeState(stateMap);
		stateMap.put("needsSave", needsSave);
		stateMap.put("newFuncCounter", newFuncCounter);
		
		// An unnamed tab stores no name, so restoring it yields null and a fresh new_func_ name.
		if (functionName != null)
			stateMap.put("functionName", functionName);
		
		return stateMap;
	}

	@Override
	public AbstractQueryBuilder getRestoreState()
	{
		// Returns the same map that saveState builds.
		return saveState();
	}
}
