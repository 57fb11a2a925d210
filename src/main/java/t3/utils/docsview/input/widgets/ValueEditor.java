package t3.utils.docsview.input.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editor.ValidationResult;

/**
 * A one-line input of a value: a text field whose content is checked by {@link #validate()}.
 */
public abstract class ValueEditor extends Composite {

    protected final Text text;

    protected ValueEditor(Composite parent) {
        super(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        // No margins, so the field lines up with the other controls of the parent's layout.
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);
        text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    public Text getText() {
        return text;
    }

    /** Shows the value in the field. */
    public abstract void setValue(Object value);

    /** Reads the field: the value, or the reason it is not valid. */
    public abstract ValidationResult validate();

    /** Runs the action each time the text changes. */
    public void setOnChange(Runnable action) {
        // Each call adds another listener; actions set earlier keep running.
        text.addModifyListener(e -> action.run());
    }

    public void focusInput() {
        if (!text.isDisposed()) {
            // Skipped once disposed, since focus may be asked for after the editor is gone.
            text.setFocus();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling a composite does not change how its children look in SWT, so the field is
        // disabled itself.
        text.setEnabled(enabled);
        super.setEnabled(enabled);
    }
}
