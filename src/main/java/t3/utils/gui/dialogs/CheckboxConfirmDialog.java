package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks a question with OK and Cancel, with a check box below the message for an option of the
 * answer; the box's state is kept as it is ticked.
 */
public class CheckboxConfirmDialog extends BaseDialog {

    private final String message;
    private final String checkboxText;
    Button checkbox;
    boolean selected;

    /**
     * @param selected whether the box starts ticked
     */
    public CheckboxConfirmDialog(Shell parent, String title, String message, String checkboxText, boolean selected) {
        super(parent);
        this.message = message;
        this.checkboxText = checkboxText;
        this.selected = selected;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message == null ? "" : message);
        GridData messageData = new GridData(SWT.FILL, SWT.CENTER, true, false);
        messageData.widthHint = convertWidthInCharsToPixels(60);
        messageLabel.setLayoutData(messageData);
        checkbox = new Button(area, SWT.CHECK);
        checkbox.setText(checkboxText == null ? "" : checkboxText);
        checkbox.setSelection(selected);
        checkbox.addSelectionListener(new CheckboxSelectionListener(this));
        return area;
    }

    /** Whether the box was ticked when the dialog closed. */
    public boolean isSelected() {
        return selected;
    }
}
