package app.utils.gui;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldSpec;

/**
 * Form row with a check box for a Boolean field (e.g. "Use SSH tunnel") whose state switches other
 * rows on or off.
 */
public class ToggleRowsCheckboxEditor extends CheckboxEditor {

    public ToggleRowsCheckboxEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
    }

    /** Called with the new state each time the user checks or unchecks the box. */
    public void addChangeListener(Consumer<Boolean> listener) {
        addCheckedListener(listener);
    }

    public boolean isSelected() {
        return button.getSelection();
    }

    public void setSelected(boolean selected) {
        button.setSelection(selected);
    }
}
