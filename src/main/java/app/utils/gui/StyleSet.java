package app.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;

/** A styler for parts of a StyledString: font, foreground and background (null keeps the default). */
public class StyleSet extends StyledString.Styler {

    private final Font font;
    private final Color foreground;
    private final Color background;

    public StyleSet(Font font, Color foreground, Color background) {
        this.font = font;
        this.foreground = foreground;
        this.background = background;
    }

    @Override
    public void applyStyles(TextStyle style) {
        // Each null attribute keeps what the default or an earlier styler put in the style, so
        // stylers can be layered.
        if (font != null) {
            style.font = font;
        }
        if (foreground != null) {
            style.foreground = foreground;
        }
        if (background != null) {
            style.background = background;
        }
    }
}
