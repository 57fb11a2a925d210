package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

/** A read-only, borderless label that shows styled text (a JFace StyledString). */
public class StyledLabel extends StyledText {

    public StyledLabel(Composite parent, int style) {
        // Always wraps and is always read-only, whatever style the caller passes.
        super(parent, style | SWT.READ_ONLY | SWT.WRAP);
        setEditable(false);
        // With no caret, nothing blinks inside the label.
        setCaret(null);
        // The background is taken from the parent once; later changes to the parent's background
        // are not followed.
        setBackground(parent.getBackground());
    }

    public void setStyledText(StyledString text) {
        // The text must be set first, because StyledText rejects style ranges that reach past its
        // current text.
        setText(text.getString());
        setStyleRanges(text.getStyleRanges());
    }

    /** Lays the parent out again after the text changed size. */
    public void updateLayout() {
        requestLayout();
        // requestLayout() only defers the work. This lays out the parent and its children now,
        // with cached sizes flushed, so a new wrapped height shows at once.
        getParent().layout(true, true);
    }
}
