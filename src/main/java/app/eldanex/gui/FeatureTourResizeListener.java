package app.eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.gui.tour.FeatureTour;

/**
 * Keeps the feature tour window beside the part of the collection tab it explains while the shell
 * is moved or resized; it removes itself once the tab is gone.
 */
class FeatureTourResizeListener extends ControlAdapter {

    final CollectionTab tab;

    FeatureTourResizeListener(CollectionTab tab) {
        this.tab = tab;
    }

    @Override
    public void controlMoved(ControlEvent event) {
        relocate(event);
    }

    @Override
    public void controlResized(ControlEvent event) {
        relocate(event);
    }

    private void relocate(ControlEvent event) {
        // Once the tab is disposed, the listener removes itself from whichever control fired, so
        // later moves and resizes stop reaching it.
        if (tab.isDisposed()) {
            ((org.eclipse.swt.widgets.Control) event.widget).removeControlListener(this);
            return;
        }
        FeatureTour tour = FeatureTour.getInstance();
        // No open tour means nothing to relocate.
        if (tour != null) {
            tour.relocate();
        }
    }
}
