package t3.eldanex.gui.gridfs;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.LayoutFactory;
import t3.utils.jsoneditor.JsonInputDialog;

/**
 * Input dialog for JSON text with validate, format, word wrap and clear buttons.
 */
public class JsonEditorDialog extends JsonInputDialog {

	/**
	 * Passes the working copy id and width straight to the base input dialog.
	 */
	public JsonEditorDialog(Shell shell, int workingCopyId, int width) {
		super(shell, workingCopyId, width);
	}
	
	@Override
	protected void layoutContents() {
		// The base layout runs first, so the layout set below replaces the one it put on the
		// content area.
		super.layoutContents();

		// No spacing and no bottom margin around the JSON editor. 
		contentArea.setLayout(LayoutFactory.grid().spacing(0, 0).margins(8, 8, 8, 0).build());		
	}
	
	/**
	 * Buttons are added left to right in this order, so the order of calls here is the order shown
	 * in the bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite bar) {
		// 'bar' is a Composite with GridLayout

		createButton(bar, VALIDATE_ID, "Validate", false);
		createButton(bar, FORMAT_ID, "Format JSON", false);

		// The check button is not created through createButton, so make room for it in the bar's layout. 
		GridLayout layout = (GridLayout) bar.getLayout();			
		// Without this extra column the GridLayout would wrap the check button and shift later
		// buttons onto a new row.
		layout.numColumns++;
		
		wordWrapButton = new Button(bar, SWT.CHECK);
		wordWrapButton.setText("Enable word wrap");
		wordWrapButton.addSelectionListener(new WordWrapToggleListener(this));
		// Initial check state mirrors the stored word wrap setting.
		wordWrapButton.setSelection(settings.isWordWrap());

		addToolButtons(bar);
		
		// Id 3 is only used to create the button; the work is done by the listener, which inserts
		// an empty object template.
		createButton(bar, 3, "Clear", false).addSelectionListener(new InsertTemplateListener(this));
		createButton(bar, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);			
		createButton(bar, IDialogConstants.OK_ID, okLabel, true);
	}
	
	@Override
	protected boolean validateText(String newText) {	
		// Blank or whitespace-only text counts as valid and skips the base validation.
		if (StringUtils.isBlank(newText)) {
        	return true;
		}		
		return super.validateText(newText); 
	}
	
}
