package t3.eldanex.gui.aggregation;

import org.eclipse.swt.graphics.Color;

/**
 * Gives a panel's background colour at the moment it is asked for, so the panel follows the
 * colour of its source.
 */
interface BackgroundSource {
    /**
     * Asked for on every call rather than stored, so a change of the source's colour shows the
     * next time the panel asks.
     */
    Color getBackground();
}
