package t3.utils.ar.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.SplitPane;

/**
 * A SplitPane that identifies itself by orientation and a running number
 */
class SashControl extends SplitPane {

    /**
     * Counter of created instances
     */
    private static int instanceCount = 0;

    /**
     * The unique number of this SashControl
     */
    private int sashNumber = instanceCount++;

    /**
     * Constructor
     *
     * @param parent - the parent to attach to
     * @param style - SWT style bits
     */
    public SashControl(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Return a string identification of this sash with orientation and unique number
     * @return an identification string
     */
    @Override
    public String toString() {

        // a vertical orientation bit marks a horizontal sash
        final boolean horizontal = (getOrientation() & SWT.VERTICAL) > 0;

        //an identifying string that includes horizontal vs vertical and unique number
        return (horizontal ? "Horizontal" : "Vertical") + " Sash #" + sashNumber;
    }
}
