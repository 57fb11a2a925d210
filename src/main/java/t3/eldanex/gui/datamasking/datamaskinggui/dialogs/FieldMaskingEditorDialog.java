/*
 * Hosts a MaskingEditorPanel for one DataMaskUnit inside an OK and Cancel dialog. createDialogArea
 * creates and builds the panel, so the panel field stays null until then and getMaskingConfig can
 * only be used after the dialog area exists. Cancel first asks the panel to revert its edits and
 * then closes the dialog, while OK keeps the default handling.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEditorPanel;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.editor.code.CodeEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.UiThread;

public class FieldMaskingEditorDialog extends BaseDialog
{
	private final DataMaskUnit model;

	private MaskingEditorPanel editorPanel;

	public FieldMaskingEditorDialog(Shell shell, DataMaskUnit model)
	{
		super(shell, true);
		this.model = model;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		setDialogTitle("Field Masking Editor");
		Composite container = (Composite)super.createDialogArea(parent);
		// Grabs the spare space; the editor panel sets the height it needs.
		container.setLayoutData(
			GridDataBuilder.create()
				.grab(true, true)
				.build());

		// The panel is built here, before the container is returned, so its controls exist when
		// the dialog lays itself out.
		editorPanel = new MaskingEditorPanel(container, model);
		editorPanel.build();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	/*
	===========================================================================
	PUBLIC METHODS
	===========================================================================
	 */
	public Optional<CodeEditor> getMaskingConfig()
	{
		CodeEditor mc = editorPanel.getMaskingConfig();
		// An editor that UiThread reports as empty yields an empty Optional, so callers get no
		// config rather than a blank one.
		if(UiThread.isEmpty(mc)) return Optional.empty();
		return Optional.of(mc);
	}

	/*
	===========================================================================
	OVERRIDABLES
	===========================================================================
	 */
	@Override
	protected void cancelPressed()
	{
		// Reverting before super.cancelPressed lets the panel undo its changes while its widgets
		// still exist.
		editorPanel.revert();
		super.cancelPressed();
	}

}
