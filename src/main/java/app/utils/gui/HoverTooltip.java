package app.utils.gui;

import org.eclipse.swt.widgets.Control;

/** A tooltip popup below the control, shown as soon as it is made. */
public class HoverTooltip {

    private final TooltipPopup popup;

    public HoverTooltip(Control control, String text) {
        // The popup shows at construction; call dispose() when done with it.
        popup = new TooltipPopup(control);
        popup.show(text);
    }

    public boolean isShowing() {
        return popup.isVisible();
    }

    public void dispose() {
        popup.dispose();
    }
}
