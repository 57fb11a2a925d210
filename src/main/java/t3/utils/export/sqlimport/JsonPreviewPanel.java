package t3.utils.export.sqlimport;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The preview of the documents an import makes, as JSON text one after the other; shows "Loading
 * ..." while they are made and an error message when they can't be.
 */
class JsonPreviewPanel extends Composite {

    private final StackLayout stack = new StackLayout();
    private final Text text;
    private final Label message;

    JsonPreviewPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(stack);
        text = new Text(this, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        message = new Label(this, SWT.WRAP);
        // Starts with the empty text on top rather than the empty message label.
        clear();
    }

    void setLoading(boolean loading) {
        if (loading) {
            showMessage("Loading ...");
        } else if (stack.topControl == message && "Loading ...".equals(message.getText())) {
            showText();
        }
    }

    void setItems(List<String> items) {
        // Documents are separated by a blank line.
        text.setText(String.join("\n\n", items));
        showText();
    }

    /**
     * The documents shown, one JSON text each.
     */
    String getText() {
        return text.getText();
    }

    void clear() {
        text.setText("");
        showText();
    }

    void setErrorMessage(String error) {
        showMessage(error == null ? "The preview could not be made" : error);
    }

    private void showMessage(String s) {
        message.setText(s);
        stack.topControl = message;
        layout(true, true);
    }

    private void showText() {
        stack.topControl = text;
        layout(true, true);
    }
}
