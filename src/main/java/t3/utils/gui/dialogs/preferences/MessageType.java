package t3.utils.gui.dialogs.preferences;

import org.eclipse.swt.graphics.Color;

/**
 * How strongly a note on a preference page speaks to the user, with the light background colour
 * that a note or banner of that kind is drawn on.
 */
public enum MessageType {
    /**
     * RGB components, each 0 to 255.
     */
    INFO(221, 235, 247),
    WARNING(255, 243, 205),
    ERROR(248, 215, 218);

    private final int red;
    private final int green;
    private final int blue;
    private Color backgroundColor;

    MessageType(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** The background colour of a message of this kind (one shared instance). */
    public Color getBackgroundColor() {
        // Created on first use and shared by every caller for this kind, so a caller must not
        // dispose it.
        if (backgroundColor == null) {
            backgroundColor = new Color(red, green, blue);
        }
        return backgroundColor;
    }
}
