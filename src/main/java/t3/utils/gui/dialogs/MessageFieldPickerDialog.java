package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Document2;

/**
 * Field picker with a line of text above the list that says what to pick.
 */
public class MessageFieldPickerDialog extends FieldPickerDialog {

    /** The text above the list; subclasses set their own once the dialog area exists. */
    protected Label messageLabel;

    public MessageFieldPickerDialog(Shell parent, Document2 data) {
        super(parent, data);
        setDialogTitle("Choose Field(s)");
    }

    @Override
    protected void createIntro(Composite area) {
        messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        messageLabel.setText("Choose the fields");
    }
}
