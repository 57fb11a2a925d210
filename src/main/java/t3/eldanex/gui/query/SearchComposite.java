/*
 * A Composite subclass that only passes its parent and style through.
 */
package t3.eldanex.gui.query;

import org.eclipse.swt.widgets.Composite;

public class SearchComposite extends Composite {
    public SearchComposite(Composite parent, int style) {
        super(parent, style);
    }
}
