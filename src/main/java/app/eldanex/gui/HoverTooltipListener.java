/*
 * Shows a tooltip popup with the host's tooltip text while the mouse is over a control. A new
 * popup is created on every enter and disposed on exit.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.TooltipPopup;

class HoverTooltipListener extends MouseTrackAdapter {
    private TooltipPopup tooltip;
    final Control control;
    final int style;
    final SourceChooser host;

    HoverTooltipListener(SourceChooser host, Control control, int style) {
        this.host = host;
        this.control = control;
        this.style = style;
    }

    public void mouseEnter(MouseEvent e) {
        this.tooltip = new TooltipPopup(this.control, this.style);
        // The text is read at show time, so a change to the host's text appears on the next hover.
        this.tooltip.show(this.host.tooltipText);
    }

    public void mouseExit(MouseEvent e) {
        // Only a popup that is still visible is disposed.
        if (this.tooltip != null && this.tooltip.isVisible()) {
            this.tooltip.dispose();
        }

    }
}
