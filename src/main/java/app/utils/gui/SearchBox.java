package app.utils.gui;

import java.util.Optional;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A search field for filtering lists and trees: its filter matches names that contain the typed
 * text, ignoring case; an empty field filters nothing.
 */
public class SearchBox extends Composite {

    private final Text text;

    /** A box showing the hint while empty; the style goes to the text field. */
    public SearchBox(Composite parent, String hint, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        text = new Text(this, style | SWT.BORDER);
        text.setMessage(hint);
    }

    public Text getTextField() {
        return text;
    }

    /** The text typed in the field, read when asked. */
    public Supplier<String> textProperty() {
        return text::getText;
    }

    /** The filter for the typed text, or empty when nothing is typed. */
    public Optional<Predicate<String>> getFilterPredicate() {
        // Leading and trailing spaces are ignored, so a field holding only spaces filters nothing.
        String typed = text.getText().trim();
        if (typed.isEmpty()) {
            return Optional.empty();
        }
        // The typed text is captured now, so callers ask again after a filter change. A null name
        // never matches.
        return Optional.of(name -> StringUtils.containsIgnoreCase(name, typed));
    }

    public void addFilterListener(FilterChangeListener listener) {
        // Fires on every modification, including clear() and text set from code.
        text.addModifyListener(e -> listener.filterChanged());
    }

    public void clear() {
        text.setText("");
    }

    @Override
    public boolean setFocus() {
        return text.setFocus();
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        // Set on the field too, because the field covers the whole box.
        text.setToolTipText(tip);
    }
}
