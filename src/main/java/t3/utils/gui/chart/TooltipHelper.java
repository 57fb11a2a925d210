package t3.utils.gui.chart;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

/**
 * Shows one chart tooltip at a time: a text popup at a screen position next to a node, hidden
 * when the mouse leaves the node or another tooltip is shown. Called on the JavaFX thread.
 */
public final class TooltipHelper
{
    private static final TooltipHelper INSTANCE = new TooltipHelper();

    private static final double MAX_WIDTH = 400;

    private Tooltip current;

    private TooltipHelper()
    {
    }

    public static TooltipHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Shows the text at the given screen coordinates, owned by the node.
     */
    public void show(Node owner, String text, double screenX, double screenY)
    {
        // Only one tooltip is up at a time, so the previous one goes first.
        hide();
        Tooltip tooltip = new Tooltip(text);
        tooltip.setWrapText(true);
        // Long text wraps within 400 pixels instead of growing into one wide line.
        tooltip.setMaxWidth(MAX_WIDTH);
        current = tooltip;
        tooltip.show(owner, screenX, screenY);
        owner.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>()
        {
            @Override
            public void handle(MouseEvent event)
            {
                // The handler removes itself, so repeated tooltips on one node do not pile up
                // handlers.
                owner.removeEventHandler(MouseEvent.MOUSE_EXITED, this);
                tooltip.hide();
                // An older tooltip's exit must not clear a newer one that is now current.
                if (current == tooltip)
                {
                    current = null;
                }
            }
        });
    }

    /** Hides the tooltip shown last, if any. */
    public void hide()
    {
        if (current != null)
        {
            current.hide();
            current = null;
        }
    }
}
