package t3.utils.docsview.editor.inputs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editor.validation.ValueValidator;
import t3.utils.gui.theming.ThemeColors;

/**
 * A text field for entering one value, e.g. a search term. While active, its validator checks
 * each edit and the field shows the error background as long as the input is invalid.
 */
public class SearchInput extends Composite {
    protected final ValueValidator validator;
    private final Text text;
    private final Color normalBackground;
    private boolean active;

    public SearchInput(Composite parent, ValueValidator validator) {
        super(parent, SWT.NONE);
        this.validator = validator;
        setLayout(new FillLayout());
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        // Taken before any error colour is set, so showValidity can put it back.
        normalBackground = text.getBackground();
        // The validator runs this after each edit while it is attached to the field.
        validator.addChangeListener(this::showValidity);
    }

    public Text getText() {
        return text;
    }

    public void setActive(boolean active) {
        this.active = active;
        // Attaching starts the per-edit checks; deactivating removes them and the error tool tip.
        // The background is updated either way.
        if (active) {
            validator.attach(text);
        } else {
            validator.deactivate();
        }
        showValidity();
    }

    /** The value the input stands for, or null while it is invalid. */
    public Object getValue() {
        // Validated afresh on each call, also while inactive.
        return validator.validate(text.getText()).getValue();
    }

    private void showValidity() {
        if (text.isDisposed()) {
            return;
        }
        // An empty field and an inactive input never show the error colour.
        boolean invalid = active && !text.getText().isEmpty()
                && validator.validate(text.getText()).getErrorMessage() != null;
        text.setBackground(invalid ? ThemeColors.errorBackground() : normalBackground);
    }
}
