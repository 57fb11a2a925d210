package t3.eldanex.gui.intellishell.dialog;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.intellishell.paths.TargetPaths;
import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.ScriptTarget;
import app.utils.ClipboardUtils;
import app.utils.FileFilters;
import app.utils.Messages;
import app.utils.TextUtils;
import app.utils.connman.Connection;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.export.ContainerKey;
import t3.utils.export.ExportPanel;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.ExportNodes;
import t3.utils.export.node.ServerSource;
import app.utils.gui.Lifecycle;
import app.utils.gui.PathField;
import t3.utils.gui.dialogs.MessageDialogs;
import app.utils.indextree.SelectableItem;
import t3.utils.ui.DocumentPanel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * Tab for displaying and editing an IntelliShell script as a JobUnit.
 * 
 * <p>This tab provides:
 * <ul>
 *   <li>Source selector for the database/server source</li>
 *   <li>Target file selector for output</li>
 *   <li>Embedded IntelliShellTab editor for the script</li>
 * </ul>
 * 
 */
public class IntelliShellScriptTab extends Composite implements Lifecycle
{
	private SourceChooser sourceSelector;
	private JobUnit        scriptUnit;
	private PathField      targetFileField;
	private Supplier       unitSupplier;
	private IntelliShellTab scriptEditor;
	private Optional<String> targetFileOverride = Optional.empty();
	private Runnable       onChangeListener;
	private Composite editorContainer;
	private Connection connection;
	private CachedConnectionProvider sourceConnection;
	private boolean updating = false;
	private final String tabId = "intellishellScriptUnitTab";


	/**
	 * Creates a new IntelliShellScriptTab.
	 * 
	 * @param parent The parent composite
	 * @param unit The JobUnit containing the IntelliShell script
	 * @param onChange Runnable to call when the unit is modified
	 * @param unitSupplier Supplier to get the ExportPanel for target file calculation
	 */
	public IntelliShellScriptTab(Composite parent, JobUnit unit, Runnable onChange, Supplier unitSupplier)
	{
		super(parent, SWT.NONE);

		// The flag stays set until construction finishes, so listener calls fired while widgets
		// are built and the editor is loaded are swallowed rather than reported as user edits.
		this.updating = true;
		this.scriptUnit = unit;
		// Every change notification goes through this wrapper, so setting the updating flag is
		// enough to silence them all.
		this.onChangeListener = () -> { if (!updating) onChange.run(); };
		this.unitSupplier = unitSupplier;

		buildLayout();
		refreshSource();
		this.updating = false;
	}

	private void buildLayout()
	{
		setLayout(LayoutFactory.builder().margins(0, 0, 5, 0).build());

		Composite head = new Composite(this, SWT.NONE);
		head.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		head.setLayout(LayoutFactory.builder()
				.equalWidth(true).margins(8, 8, 0, 5)
				.numColumns(2).build());

		Composite left = new Composite(head, SWT.NONE);
		left.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		left.setLayout(LayoutFactory.builder().spacing(0, 8).build());

		// IntelliShell script source selector
		Label header = new Label(left, SWT.NONE);
		header.setText("IntelliShell Script Source");
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		sourceSelector = new SourceChooser(left, ChangeSourceAction.CHANGE_SOURCE,
			() -> {
					if (null == scriptUnit || null == scriptUnit.getFormatter())
						return new StyledString("");
					return scriptUnit.getFormatter().toStyledString();
				},
			() -> {
					Shell shell = getShell();
					ExportNode exportNode = null;
					if (null != scriptUnit) exportNode = scriptUnit.getSource();
					ConnTreeSelectionDialog srcDlg = new ConnTreeSelectionDialog(shell, exportNode);
					int answer = srcDlg.open();

					if (Window.OK != answer) return;

					ExportNode source = srcDlg.getSelectedSource();
					if (null == source) return;

					scriptUnit.setSource(source);
					onUnitChanged();
					reloadEditor();
				},
			null,
			null,
			() -> ClipboardUtils.copyText(scriptUnit.getFormatter().describe()),
			items -> {
					ExportNode selected = null;
					if (null != scriptUnit) selected = scriptUnit.getSource();

					// Drops of more than one item, or none, are ignored without a message.
					if (items.size() == 1)
					{
						ConnectionSource src = ExportNodes.forItem((SelectableItem) items.get(0));
						boolean isValid = false;
						// Operator precedence makes this read as (non-null and DatabaseSource) or
						// ServerSource; a null item is rejected because instanceof is false for
						// null.
						if (null != src && src instanceof DatabaseSource || src instanceof ServerSource) isValid = true;

						if (!isValid)
						{
							MessageDialogs.showError(getShell(), "Invalid source", "Invalid source selected, please select a valid one.");
							return;
						}

						scriptUnit.setSource(src);
						onUnitChanged();
						reloadEditor();
					}
				},
			false, false, false);

		// Build target file row
		buildTargetFileRow(head);

		UiThread.register(this);
		editorContainer = new Composite(this, SWT.NONE);
		editorContainer.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
		editorContainer.setLayout(LayoutFactory.builder().build());

		reloadEditor();
		refreshSource();
	}

	private void reloadEditor()
	{
		// The previous editor is disposed before a new one is created, so each reload leaves at
		// most one embedded shell tab in the container.
		if (!UiThread.isDisposed(scriptEditor))
		{
			scriptEditor.dispose();
		}

		ConnectionConfig conn = (ConnectionConfig) ConnectionManager.getInstance().findConnection(scriptUnit.getSourceId());
		if (conn != null)
		{
			try
			{
				sourceConnection = ProviderFactory.cachedOidcProvider(conn);
				connection = sourceConnection.getConnection();
			} catch (Exception e)
			{
				MessageDialogs.showError(getShell(), "Error Opening File", "Could not connect to the Source: " + scriptUnit.getFormatter().describe());
				// Release only happens when a connection object was obtained; the provider is not
				// released when getConnection threw before assigning.
				if (null != connection) sourceConnection.release();
				return;
			}
			try
			{
				if (null != connection)
				{
					// The script is captured before the shell tab loads the file so a changed
					// script after loading can be reported as an edit.
					String oldScript = scriptUnit.getScript();
					AppWindow.getInstance().openShellTab(
							AppWindow.getInstance().getMainView().getRoot(), connection, scriptUnit.getFormatter().getName(),
							null, scriptUnit.getFormatter().getTitle(), null, null,
							node -> AppWindow.getInstance().loadFileIntoTab(AppWindow.getInstance().getMainView(), node, scriptUnit, onChangeListener),
							e -> {},
							editorContainer, c -> {
								// Loading the file into the shell fires change listeners; the flag
								// keeps those from being reported as user modifications.
								updating = true;
								c.setLayoutData(GridDataBuilder.fill().grab(true, true).build());
								AppWindow.getInstance().loadFileIntoShell(c, scriptUnit, onChangeListener);
								c.activate();
								c.layout(true, true);
								editorContainer.getParent().layout(true, true);
								scriptEditor = c;
								updating = false;
							}, tabId
					);

					// Only reported when both scripts are non-blank and differ, so a first load of
					// an empty unit does not mark it modified.
					if (StringUtils.isNotBlank(oldScript) && StringUtils.isNotBlank(scriptUnit.getScript()) && !oldScript.equals(scriptUnit.getScript()))
						onChangeListener.run();
				}
			}
			catch (Exception e)
			{
				updating = false;
				Logger.warn("Unable to edit the script from intellishell script task tab");
				if (null != connection) sourceConnection.release();
			}
		}
		else Logger.error("Could not resolve source connection for executing IntelliShell script: " + scriptUnit.getSourceId());
	}

	public IntelliShellTab getScriptEditor()
	{
		return scriptEditor;
	}

	/* (non-Javadoc)
	 * @see app.utils.gui.Lifecycle#closeConnection(boolean)
	 */
	@Override
	public boolean closeConnection(boolean isInteractive)
	{
		// Releases the cached provider when a connection was opened; the return value is always
		// false.
		if (null != connection) sourceConnection.release();
		return false;
	}

	/**
	 * Builds the target file row.
	 * 
	 * @param parent The parent composite
	 */
	private void buildTargetFileRow(Composite parent)
	{
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
		panel.setLayout(LayoutFactory.builder().spacing(0, 8).build());

		Label header = new Label(panel, SWT.NONE);
		header.setLayoutData(GridDataBuilder.begin().span(4, SWT.CENTER).build());
		header.setText("IntelliShell Script Target File");
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Remembers the latest target text from the unit so the file chooser can start from it
		// instead of the calculated path.
		scriptUnit.addListener(text -> {
			if (!UiThread.isDisposed(this)) targetFileOverride = Optional.ofNullable(text);
		});

		// Target file path field
		targetFileField = new PathField(
			panel,
			text -> onTargetFileChanged(text),
			() -> chooseTargetFile(scriptUnit),
			() -> TargetPaths.refreshedTargetPath(((ExportPanel) unitSupplier.get()).getServerSource(), scriptUnit,
					((ExportPanel) unitSupplier.get()).folder, ((ExportPanel) unitSupplier.get()).getDatabaseName())
		);

		// Connect validity and error message support
		targetFileField.addValidityListener(valid -> { if (scriptUnit.getTarget() != null) scriptUnit.getTarget().setValid(valid); });
		targetFileField.addTextListener(text -> { if (scriptUnit.getTarget() != null) scriptUnit.getTarget().setInvalidPath(text); });
		targetFileField.addTextListener(text -> onChangeListener.run());
		targetFileField.setErrorMessage(Messages.errorMessage);
		targetFileField.setFileExtension(scriptUnit.getFileExtension()); // Use extension from JobUnit

		// Set initial value
		// If target is invalid, restore invalid path; otherwise use calculated target
		if (scriptUnit.getTarget() != null && !scriptUnit.getTarget().isValid())
		{
			targetFileField.setPath(scriptUnit.getTarget().getInvalidPath());
		}
		else
		{
			String target = TargetPaths.targetPath(((ExportPanel) unitSupplier.get()).getServerSource(),
					scriptUnit, ((ExportPanel) unitSupplier.get()).folder, ((ExportPanel) unitSupplier.get()).getDatabaseName());
			// The calculated path is normalised by splitting against the export folder and joining
			// with the platform separator.
			target = String.join(File.separator, TargetPaths.splitPath(target, ((ExportPanel) unitSupplier.get()).folder));
			targetFileField.setPath(target);
		}

		// Apply layout changes
		if (UiThread.isAlive(parent))
			parent.layout(true, true);
	}

	private String chooseTargetFile(JobUnit unit)
	{
		// The override, when present, wins over the calculated target; the calculated path is
		// still computed either way because orElse evaluates its argument.
		Path target = Paths.get(targetFileOverride.orElse(TargetPaths.targetPath(((ExportPanel) unitSupplier.get()).getServerSource(),
				unit, ((ExportPanel) unitSupplier.get()).folder, ((ExportPanel) unitSupplier.get()).getDatabaseName())));

		DocumentPanel p = new DocumentPanel(getShell(), "Select target file").addFilter(new FileFilters("Text Files", "*" + unit.getFileExtension()), FileFilters.ALL_FILES)
				.setFileName(TextUtils.toName(target.getFileName()))
				.setPath(target.toString());

		return p.show();
	}

	private void onTargetFileChanged(String text)
	{
		// While updating, text changes are ignored only if the unit already has a target, so an
		// initial target is still created.
		if (updating && scriptUnit.getTarget() != null) return;
		text = String.join(File.separator, TargetPaths.splitPath(text, ((ExportPanel) unitSupplier.get()).folder));
		// The target path is split against the export folder and rejoined before being stored,
		// keeping stored keys in the same form as the displayed path.
		scriptUnit.setTarget (new ScriptTarget(ContainerKey.keyOf(text)));
		onChangeListener.run();
	}

	public void refreshSource()
	{
		sourceSelector.setFormatter(scriptUnit.getFormatter());
		layout(true, true);
	}

	protected void onUnitChanged()
	{
		if (!updating)
		{
			refreshSource();
			onChangeListener.run();
		}
	}

	protected void refreshTargetFile()
	{
		String target = TargetPaths.refreshedTargetPath(((ExportPanel) unitSupplier.get()).getServerSource(), scriptUnit,
				((ExportPanel) unitSupplier.get()).folder, ((ExportPanel) unitSupplier.get()).getDatabaseName());
		// Outside an update the refreshed calculated path is shown; during an update the unit's
		// own target is kept instead.
		if (!updating)
		{
			targetFileField.setPath(target);
		}
		else
		{
			if (null != scriptUnit)
			{
				// This branch dereferences the target, so it needs the unit to have one.
				targetFileField.setPath(scriptUnit.getTarget().describe());
			}
			else
			{
				targetFileField.setPath(target);
			}
		}
	}
}
