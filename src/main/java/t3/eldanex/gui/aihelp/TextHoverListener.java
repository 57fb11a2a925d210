/*
 * Mouse-track listener for Text widgets of the helper panel that swaps the hovered text's
 * background, and its parent's, between two shared helper colors.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.widgets.Text;

/**
 * Highlights a text field and its parent while the mouse hovers over it
 */
class TextHoverListener extends MouseTrackAdapter {

    final AiHelperPanel panel;

    TextHoverListener(AiHelperPanel panel) {
        this.panel = panel;
    }

    public void mouseEnter(MouseEvent e) {
        // The cast means the listener must be attached only to Text widgets; any other source
        // throws a ClassCastException.
        Text text = (Text) e.getSource();
        text.getParent().setBackground(t3.eldanex.gui.aihelp.HelperColors.HOVER_BACKGROUND);
        text.setBackground(t3.eldanex.gui.aihelp.HelperColors.HOVER_BACKGROUND);
    }

    public void mouseExit(MouseEvent e) {
        Text text = (Text) e.getSource();
        // Sets both widgets to the normal color rather than to whatever they showed before the
        // mouse entered.
        text.getParent().setBackground(t3.eldanex.gui.aihelp.HelperColors.NORMAL_BACKGROUND);
        text.setBackground(t3.eldanex.gui.aihelp.HelperColors.NORMAL_BACKGROUND);
    }
}
