package app.utils.gui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * A styler for parts of a StyledString given as font, background and foreground (null keeps the
 * default).
 */
public class TextStyle extends StyleSet {

    public TextStyle(Font font) {
        this(font, null, null);
    }

    public TextStyle(Font font, Color background, Color foreground) {
        // Takes the background before the foreground, the reverse of StyleSet, so the call swaps
        // them back.
        super(font, foreground, background);
    }
}
