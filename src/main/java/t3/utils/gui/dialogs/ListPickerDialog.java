package t3.utils.gui.dialogs;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick one entry of a list; OK, or Enter in the list, takes the selected entry.
 */
public class ListPickerDialog extends BaseDialog {

    private final String message;
    private final List<String> entries;
    private org.eclipse.swt.widgets.List list;
    private String selectedEntry;

    public ListPickerDialog(Shell parent, String title, String message, List<String> entries) {
        super(parent, true);
        this.message = message;
        this.entries = entries;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Label messageLabel = new Label(area, SWT.WRAP);
        messageLabel.setText(message == null ? "" : message);
        messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        list = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        entries.forEach(list::add);
        if (!entries.isEmpty()) {
            list.select(0);
        }
        GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
        listData.widthHint = convertWidthInCharsToPixels(50);
        listData.heightHint = convertHeightInCharsToPixels(10);
        list.setLayoutData(listData);
        list.addKeyListener(new EnterKeyListener(this));
        return area;
    }

    /** Takes the selected entry; with none selected the dialog stays open. */
    @Override
    protected void okPressed() {
        if (list.getSelectionIndex() < 0) {
            return;
        }
        selectedEntry = list.getItem(list.getSelectionIndex());
        super.okPressed();
    }

    /** The entry picked, null when the dialog was cancelled. */
    public String getSelectedEntry() {
        return selectedEntry;
    }
}
