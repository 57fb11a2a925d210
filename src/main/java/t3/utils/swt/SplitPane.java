package t3.utils.swt;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

/** A SashForm that splits its area between its children (SWT.HORIZONTAL or SWT.VERTICAL). */
public class SplitPane extends SashForm {

    public SplitPane(Composite parent, int style) {
        // Children added to it become its panes in creation order; setWeights needs one weight per
        // child.
        super(parent, style);
    }
}
