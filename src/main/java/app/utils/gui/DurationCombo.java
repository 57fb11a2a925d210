package app.utils.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * A read-only combo of values (durations, enum constants, profiles ...) shown through a label
 * function. It remembers the value selected before the current one and tells its listeners the
 * newly selected value.
 */
public class DurationCombo<T> extends Composite {

    private final Combo combo;
    private final Function<T, String> labeler;
    private final List<T> values = new ArrayList<>();
    private final List<Consumer<T>> listeners = new ArrayList<>();
    /**
     * The value shown before the last user choice. fire() moves it on only after the listeners
     * ran, and setValue() sets it to the value it shows.
     */
    private T previous;

    public DurationCombo(Composite parent, List<T> values, T selected, Function<T, String> labeler) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        this.combo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        this.labeler = labeler;
        setInput(values, selected);
        // SWT sends no Selection event for programmatic selection, so only choices made by the
        // user reach fire().
        combo.addListener(SWT.Selection, e -> fire());
    }

    /** A combo of all constants of the enum. */
    public static <E extends Enum<E>> DurationCombo<E> create(Composite parent, Class<E> type, E selected,
            Function<E, String> labeler) {
        // The constants come in declaration order, so the first one is chosen when selected is
        // null.
        return new DurationCombo<>(parent, Arrays.asList(type.getEnumConstants()), selected, labeler);
    }

    private void fire() {
        T value = getValue();
        // Listeners run before previous moves on, so getPreviousValue() inside a listener still
        // returns the value chosen before this one.
        listeners.forEach(l -> l.accept(value));
        previous = value;
    }

    /** Replaces the values and selects the given one (or the first). */
    public void setInput(List<T> newValues, T selected) {
        values.clear();
        values.addAll(newValues);
        refresh();
        // A null selection falls back to the first value; with no values nothing is selected.
        setValue(selected != null ? selected : values.isEmpty() ? null : values.get(0));
    }

    /** Re-reads the labels of the values, keeping the selection. */
    public void refresh() {
        // setItems drops the selection, so the shown value is taken first, and previous stands in
        // when nothing is selected. A value missing from the new list leaves nothing selected.
        T current = values.isEmpty() || combo.getSelectionIndex() < 0 ? previous : getValue();
        combo.setItems(values.stream().map(labeler).toArray(String[]::new));
        int index = values.indexOf(current);
        if (index >= 0) {
            combo.select(index);
        }
    }

    public T getValue() {
        int index = combo.getSelectionIndex();
        return index < 0 || index >= values.size() ? null : values.get(index);
    }

    public T getSelectedValue() {
        return getValue();
    }

    /** The value that was selected before the current one. */
    public T getPreviousValue() {
        return previous;
    }

    /** Selects the value without telling the listeners. */
    public void setValue(T value) {
        int index = -1;
        for (int i = 0; i < values.size(); i++) {
            // Objects.equals lets null and equal copies match; with duplicates the first one wins.
            if (Objects.equals(values.get(i), value)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            combo.select(index);
        } else {
            // A value not in the list clears the selection, so getValue() and previous both become
            // null.
            combo.deselectAll();
        }
        previous = getValue();
    }

    public void select(T value) {
        setValue(value);
    }

    public void selectItem(T value) {
        setValue(value);
    }

    public void setSelection(T value) {
        setValue(value);
    }

    public void addChangeListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void onSelection(Consumer<T> listener) {
        addChangeListener(listener);
    }

    public void onSelectionChanged(Consumer<T> listener) {
        addChangeListener(listener);
    }

    public void onChange(Consumer<T> listener) {
        addChangeListener(listener);
    }

    public void onSelect(Consumer<T> listener) {
        addChangeListener(listener);
    }

    public void setOnSelect(Consumer<T> listener) {
        addChangeListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        combo.setEnabled(enabled);
    }
}
