/*
 * Reuses the message field picker dialog with its own title, and after the base dialog area is
 * built it replaces the text of the message label so the prompt offers picking fields to weight.
 */
package t3.eldanex.gui.index.editing;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Document2;
import t3.utils.gui.dialogs.MessageFieldPickerDialog;

public class WeightedFieldsDialog extends MessageFieldPickerDialog
{
	public WeightedFieldsDialog(Shell parent, Document2 data)
	{
		super(parent, data);
		
		setDialogTitle("Choose Weighted Field(s)");
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Control c = super.createDialogArea(parent);
		
		messageLabel.setText("Or choose fields for which you want to set a weight");
		
		return c;
	}
}
