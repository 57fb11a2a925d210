package t3.utils.export.preview;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A titled preview area that can be folded away: a header with a show/hide toggle and a
 * loading note, the preview text, and a bottom row the owner fills.
 */
public class CollapsiblePanel extends Composite {

    private final Button toggle;
    private final Label status;
    private final Text text;
    private final Composite bottom;

    /**
     * @param expanded whether the preview shows at first
     * @param bottomContent fills the row under the preview
     */
    public CollapsiblePanel(Composite parent, int style, boolean expanded, Consumer<Composite> bottomContent) {
        super(parent, style);
        setLayout(new GridLayout(1, false));
        Composite header = new Composite(this, SWT.NONE);
        header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        header.setLayout(new GridLayout(2, false));
        toggle = new Button(header, SWT.CHECK);
        toggle.setText("Preview");
        toggle.setSelection(expanded);
        status = new Label(header, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        bottom = new Composite(this, SWT.NONE);
        bottom.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        bottom.setLayout(new GridLayout(1, false));
        // The owner fills the bottom row during construction, before the toggle listener exists.
        // The row already has a one-column GridLayout.
        bottomContent.accept(bottom);
        toggle.addListener(SWT.Selection, e -> setExpanded(toggle.getSelection()));
        setExpanded(expanded);
    }

    private void setExpanded(boolean expanded) {
        text.setVisible(expanded);
        ((GridData) text.getLayoutData()).exclude = !expanded;
        // Lays out all descendants again so the exclusion takes effect at once.
        layout(true, true);
    }

    /**
     * Shows or clears the "Loading..." note.
     */
    public void setLoading(boolean loading) {
        status.setText(loading ? "Loading..." : "");
        // The header is laid out again so the label's width fits the new text.
        status.getParent().layout();
    }

    /**
     * Shows the given preview text and ends loading.
     */
    public void setText(String preview) {
        // Any loading note ends once text is shown.
        setLoading(false);
        text.setText(preview);
    }

    /**
     * Empties the preview.
     */
    public void clear() {
        setText("");
    }

    public String getText() {
        return text.getText();
    }
}
