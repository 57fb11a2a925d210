package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldSpec;

/**
 * Form row editing a file path field in a text box with a "Browse..." button that picks the file.
 */
public class FileEditor extends FieldEditor {

    protected final Composite row;
    protected final Text text;
    protected final Button browseButton;

    public FileEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        createLabel(parent);
        row = createRow(parent, 2);
        text = new Text(row, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every keystroke stores the text. An empty box reads "" rather than null, so clearing it
        // stores an empty path.
        text.addModifyListener(e -> store());
        browseButton = new Button(row, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addListener(SWT.Selection, e -> {
            String path = browse(row.getShell());
            if (path != null) {
                // setText fires the modify listener, which stores the chosen path. A cancelled
                // dialog keeps the current text.
                text.setText(path);
            }
        });
    }

    /** Asks for the file; its path, or null when cancelled. */
    protected String browse(Shell shell) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText(field.getLabel());
        // open() returns null when the user cancels.
        return dialog.open();
    }

    @Override
    public Control getControl() {
        return row;
    }

    /** The path the input holds now. */
    public String getPath() {
        return text.getText();
    }

    @Override
    protected Object readValue() {
        return text.getText();
    }

    @Override
    protected void showValue(Object value) {
        text.setText(value == null ? "" : value.toString());
    }
}
