package app.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.FieldSpec;

/**
 * One row of a two-column form: a label and an input that shows a {@link FieldSpec}'s value in the
 * model handed by the supplier, and writes every change of the input back once activated.
 */
public abstract class FieldEditor {

    protected final FieldSpec field;
    protected final Supplier<?> model;
    private final List<Control> controls = new ArrayList<>();
    /**
     * False until activate(), so building the row and the first refresh write nothing back.
     */
    private boolean active;
    /**
     * True while showValue() runs, so the modify events it causes are not stored back into the
     * model.
     */
    private boolean updating;
    private final List<Runnable> changeListeners = new ArrayList<>();

    protected FieldEditor(Composite parent, FieldSpec field, Supplier<?> model) {
        this.field = field;
        this.model = model;
    }

    /** The label in the first column. */
    protected Label createLabel(Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(field.getLabel());
        label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return add(label);
    }

    /**
     * The second column: a composite holding the inputs, with one spare column where a help
     * button can be added.
     */
    protected Composite createRow(Composite parent, int inputs) {
        Composite row = new Composite(parent, SWT.NONE);
        // One extra column for a help button: inputs 2 gives a grid of 3 columns.
        GridLayout layout = new GridLayout(inputs + 1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        row.setLayout(layout);
        row.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return add(row);
    }

    protected <C extends Control> C add(C control) {
        controls.add(control);
        return control;
    }

    /** The control that holds the input (help buttons go into it). */
    public abstract Control getControl();

    /** The value that the input shows now; null when it holds none that can be stored. */
    protected abstract Object readValue();

    /** Shows the value (null: empty). */
    protected abstract void showValue(Object value);

    /** Shows the model's value and from then on writes changes back to the model. */
    public void activate() {
        // Shows the value before turning active, so this first display is not stored.
        refresh();
        active = true;
    }

    /** Shows the model's current value. */
    public void refresh() {
        updating = true;
        try {
            showValue(field.get(model.get()));
        } finally {
            updating = false;
        }
    }

    /** Writes the input's value to the model (once active, and not while showing the model). */
    protected void store() {
        if (!active || updating) {
            return;
        }
        Object value = readValue();
        // Empty or invalid input (null) leaves the model as it is, but the change listeners still
        // run.
        if (value != null) {
            try {
                field.set(model.get(), value);
            } catch (RuntimeException e) {
                // A refused value is only logged, so typing through invalid text keeps the form
                // working; validate() throws instead.
                Logger.warn(e, "Cannot set {}", field.getLabel());
            }
        }
        changeListeners.forEach(Runnable::run);
    }

    /** Runs after each edit of the input (once active), also when its value can't be stored. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    /** Writes the input's value to the model as {@link #store()} does, but a value the model refuses throws. */
    public void validate() {
        Object value = readValue();
        if (value != null) {
            field.set(model.get(), value);
        }
    }

    public FieldSpec getField() {
        return field;
    }

    /** Empties the input and stores that. */
    public void clear() {
        // This runs outside the updating flag, so the emptied input is stored if it reads as a
        // value. An empty text box reads "", while an empty combo reads null and keeps the model
        // value.
        showValue(null);
        store();
    }

    /** Empties the input, as {@link #clear()} does. */
    public void reset() {
        clear();
    }

        public Stream<Control> controls() {
        return controls.stream();
    }

    /** Shows or hides the row; a hidden row takes no space in a grid layout. */
    public void setVisible(boolean visible) {
        for (Control control : controls) {
            control.setVisible(visible);
            // exclude takes effect only on the parent's next layout.
            if (control.getLayoutData() instanceof GridData) {
                ((GridData) control.getLayoutData()).exclude = !visible;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        controls.forEach(c -> c.setEnabled(enabled));
    }
}
