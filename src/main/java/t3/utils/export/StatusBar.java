package t3.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.LayoutFactory;

/**
 * A line under a dialog's content that shows one message, such as why the current selection cannot
 * be used, until it is cleared.
 */
public class StatusBar extends Composite {

    private final Label label;

    public StatusBar(Composite parent, int style) {
        super(parent, style);
        setLayout(LayoutFactory.fillDefaults().margins(0, 5).create());
        setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
        label = new Label(this, SWT.WRAP);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /** Shows the message as an error (in red). */
    public void showError(String message) {
        label.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        // Null shows as an empty label, which hasMessage treats as no message.
        label.setText(message == null ? "" : message);
        // The parent is laid out again because wrapped text can change the bar's height.
        getParent().layout(true, true);
    }

    public boolean hasMessage() {
        return !label.getText().isEmpty();
    }

    public void clearMessage() {
        // Clearing does no relayout and leaves the colour red; the next showError sets both.
        label.setText("");
    }
}
