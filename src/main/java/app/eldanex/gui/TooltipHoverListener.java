/*
 * Shows a HoverTooltip over one control while the mouse is inside it, using the owner's tooltip
 * text.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Control;

import app.utils.gui.HoverTooltip;

class TooltipHoverListener extends MouseTrackAdapter {
    private HoverTooltip tooltip;
    final Control control;
    final BucketSelector owner;

    TooltipHoverListener(BucketSelector owner, Control control) {
        this.owner = owner;
        this.control = control;
    }

    public void mouseEnter(MouseEvent event) {
        // A new tooltip is built on every entry, so text changed on the owner shows on the next
        // hover.
        this.tooltip = new HoverTooltip(this.control, this.owner.tooltipText);
    }

    public void mouseExit(MouseEvent event) {
        // It is disposed only when showing. Without a prior entry the field is null and nothing
        // happens.
        if (this.tooltip != null && this.tooltip.isShowing()) {
            this.tooltip.dispose();
        }

    }
}
