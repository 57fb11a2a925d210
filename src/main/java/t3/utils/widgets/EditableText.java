package t3.utils.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/** A borderless single-line text that reads like a label but can be selected and edited. */
public class EditableText extends Text {

    public EditableText(Composite parent, int style) {
        // SWT.SINGLE is always added, whatever style the caller passes.
        super(parent, style | SWT.SINGLE);
        // The parent's background makes the text read like a label.
        setBackground(parent.getBackground());
    }

    /**
     * Without this override, SWT refuses to construct subclasses of Text.
     */
    @Override
    protected void checkSubclass() {
        // subclassing Text is intended here
    }
}
