package app.eldanex.gui;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Shows the tooltip of the global toolbar button under a resting pointer, and hides it when the
 * pointer leaves the toolbar.
 */
class ToolBarMouseTrackListener extends MouseTrackAdapter {

    @Override
    public void mouseHover(MouseEvent e) {
        // Called only after the pointer has rested over the toolbar, so a passing pointer shows
        // nothing.
        GlobalToolBar.showTooltip(e);
    }

    @Override
    public void mouseExit(MouseEvent e) {
        // Leaving the toolbar hides the tooltip, whichever button showed it.
        GlobalToolBar.disposeTooltip();
    }
}
