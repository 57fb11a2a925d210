package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** A read-only field in a form row that shows a collection's name. */
public class CollectionField extends Composite {

    private final Label label;

    public CollectionField(Composite parent, int style) {
        super(parent, style);
        // FillLayout makes the single label fill the whole field.
        setLayout(new FillLayout());
        label = new Label(this, SWT.NONE);
    }

    public void setText(String name) {
        // Null is shown as empty, since SWT's Label.setText rejects null.
        label.setText(name == null ? "" : name);
    }
}
