package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.FieldSpec;

/**
 * Form row editing a Boolean field in a check box whose text is the field's label; it spans both
 * columns.
 */
public class CheckboxEditor extends FieldEditor {

    protected final Button button;
    private final List<Consumer<Boolean>> checkedListeners = new ArrayList<>();

    public CheckboxEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        button = add(new Button(parent, SWT.CHECK));
        button.setText(field.getLabel());
        // The check box carries its own text, so there is no separate label column and it takes
        // both.
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        button.addListener(SWT.Selection, e -> {
            // The value is stored before the listeners run, so a listener reading the model sees
            // the new state.
            store();
            // SWT sends Selection only for user changes, not for setSelection, so showValue never
            // notifies these listeners.
            checkedListeners.forEach(l -> l.accept(button.getSelection()));
        });
    }

    /** Called with the new state each time the user checks or unchecks the box. */
    public void addCheckedListener(Consumer<Boolean> listener) {
        checkedListeners.add(listener);
    }

    /** Whether the box is checked now. */
    public boolean isSelected() {
        return button.getSelection();
    }

    /** Whether the box is checked now, as {@link #isSelected()}. */
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public Control getControl() {
        return button;
    }

    @Override
    protected Object readValue() {
        return button.getSelection();
    }

    @Override
    protected void showValue(Object value) {
        // Null or any non-Boolean value shows unchecked.
        button.setSelection(Boolean.TRUE.equals(value));
    }
}
