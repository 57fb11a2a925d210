/*
 * Sets the feature tour's resizing flag when the watched control is resized, and clears it when
 * the control is moved.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;

import t3.eldanex.gui.tour.FeatureTour;

class WindowResizeListener implements ControlListener {

    final SqlTab tab;

    WindowResizeListener(SqlTab e) {
        tab = e;
    }

    @Override
    public void controlMoved(ControlEvent e) {
        FeatureTour.setResizing(false);
    }

    @Override
    public void controlResized(ControlEvent e) {
        FeatureTour.setResizing(true);
    }
}
