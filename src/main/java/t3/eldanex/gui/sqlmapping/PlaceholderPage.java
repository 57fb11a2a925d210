package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.widgets.Composite;

/**
 * One page of a stack in the mapping editor's target panel (a link or a label shown in turn).
 */
class PlaceholderPage extends Composite {

    PlaceholderPage(Composite parent, int style) {
        // Nothing is added to Composite; the style passes straight through.
        super(parent, style);
    }
}
