package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.utils.FieldSpec;

/**
 * Form row editing an enum field in a read-only combo that lists the enum's constants.
 */
public class EnumEditor extends FieldEditor {

    protected final Composite row;
    protected final Combo combo;
    private final Object[] constants;
    private final List<Consumer<Object>> valueListeners = new ArrayList<>();

    public EnumEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        super(parent, field, model);
        // Declaration order. Combo item i stands for constants[i], so the items must be added in
        // this order and never re-sorted.
        constants = field.getType().getEnumConstants();
        createLabel(parent);
        row = createRow(parent, 1);
        combo = new Combo(row, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        for (Object constant : constants) {
            combo.add(labelOf(constant));
        }
        combo.addListener(SWT.Selection, e -> {
            // The model is written first, so listeners see it updated. Before activate() store()
            // writes nothing, yet the listeners still run.
            store();
            Object value = readValue();
            valueListeners.forEach(l -> l.accept(value));
        });
    }

    /** The text shown for a constant. */
    protected String labelOf(Object constant) {
        return constant.toString();
    }

    /** Called with the chosen constant each time the user picks one. */
    @SuppressWarnings("unchecked")
    public <E> void onValueChange(Consumer<E> listener) {
        // Unchecked: E must be the field's enum type, or the listener fails with a
        // ClassCastException when it is called.
        valueListeners.add((Consumer<Object>) listener);
    }

    @Override
    public Control getControl() {
        return row;
    }

    /** The constant chosen now; null when none is. */
    public Object getValue() {
        return readValue();
    }

    @Override
    protected Object readValue() {
        int index = combo.getSelectionIndex();
        return index < 0 ? null : constants[index];
    }

    @Override
    protected void showValue(Object value) {
        for (int i = 0; i < constants.length; i++) {
            // A null value matches no constant and clears the selection.
            if (constants[i].equals(value)) {
                combo.select(i);
                return;
            }
        }
        combo.deselectAll();
    }
}
