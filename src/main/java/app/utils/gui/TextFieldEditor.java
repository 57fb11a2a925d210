package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldSpec;

/**
 * Form row editing a String field in a text box.
 */
public class TextFieldEditor extends FieldEditor {

    protected final Composite row;
    protected final Text text;

    public TextFieldEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        this(parent, field, model, SWT.BORDER);
    }

    protected TextFieldEditor(Composite parent, FieldSpec field, Supplier<?> model, int style) {
        super(parent, field, model);
        // The label is made before the row, so it takes the cell to the left in the parent's grid.
        createLabel(parent);
        row = createRow(parent, 1);
        text = new Text(row, style);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Every change stores the value, including text set by showValue.
        text.addModifyListener(e -> store());
    }

    @Override
    public Control getControl() {
        // The row, not the text box, is what the form lays out.
        return row;
    }

    /** The text the input holds now. */
    public String getText() {
        return text.getText();
    }

    @Override
    protected Object readValue() {
        return text.getText();
    }

    @Override
    protected void showValue(Object value) {
        // Null shows as an empty box.
        text.setText(value == null ? "" : value.toString());
    }
}
