package t3.utils.ascii;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

/**
 * Forwards mouse hover positions to the text view so that it can show a popup.
 */
class HoverTooltipListener extends MouseTrackAdapter {

    final DocumentTextView owner;

    /**
     * Creates a listener for the given text view.
     */
    HoverTooltipListener(DocumentTextView view) {
        this.owner = view;
    }

    @Override
    public void mouseHover(MouseEvent e) {
        owner.showPopupAt(e.x, e.y);
    }
}
