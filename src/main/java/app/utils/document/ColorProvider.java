package app.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * A field or document attribute (see DocumentField.setAttribute) that gives the colour to show it
 * in, in place of the colour of its type.
 */
public class ColorProvider {

    private final Color color;

    /**
     * Attributes are keyed by class, so a node holds at most one ColorProvider.
     */
    public ColorProvider(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
