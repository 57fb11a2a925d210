package t3.eldanex.gui.panels;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import t3.utils.gui.theming.Theme;
import t3.utils.swt.UiThread;

/**
 * Hover feedback of a selectable panel: the pointer over it shows the hover background, leaving it
 * restores the background of its selection state.
 */
class HoverTrackListener extends MouseTrackAdapter {
    final SelectablePanel panel;

    HoverTrackListener(SelectablePanel panel) {
        this.panel = panel;
    }

    @Override
    public void mouseEnter(MouseEvent e) {
        if (!panel.isDisposed()) {
            panel.setBackground(Theme.getColor("hover-background",
                    UiThread.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW)));
        }
    }

    @Override
    public void mouseExit(MouseEvent e) {
        if (!panel.isDisposed()) {
            panel.refreshBackground();
        }
    }
}
