/*
 * Forwards every mouse-down on the attached control to the index hint tab, without passing on the
 * event details.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownListener extends MouseAdapter {
    final IndexHintTab panel;

    MouseDownListener(IndexHintTab panel) {
        this.panel = panel;
    }

    public void mouseDown(MouseEvent e) {
        this.panel.handleMouseDown();
    }
}
