package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * Hides the global toolbar's tooltip as soon as a button is pressed.
 */
class ToolBarMouseListener extends MouseAdapter {

    @Override
    public void mouseDown(MouseEvent e) {
        // A pressed button hides the tooltip at once, so it does not stay up while the button's
        // action runs.
        GlobalToolBar.disposeTooltip();
    }
}
