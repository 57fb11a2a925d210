package t3.utils.export.connection2;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

/**
 * When the spacer is resized, the panel decides again whether the arrow button is shown.
 */
class SpacerResizeAdapter extends ControlAdapter {
    final ConnectionPanel panel;

    SpacerResizeAdapter(final ConnectionPanel panel) {
        this.panel = panel;
    }

    @Override
    public void controlResized(final ControlEvent event) {
        panel.updateToggleVisibility();
    }
}
