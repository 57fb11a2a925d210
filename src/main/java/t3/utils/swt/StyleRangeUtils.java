package t3.utils.swt;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/** Moves SWT style ranges onto JFace styled strings, and copies them. */
public final class StyleRangeUtils {

    private StyleRangeUtils() {
    }

    /** Styles the ranges' parts of the string as the ranges say (font style, colours, underline ...). */
    public static void applyStyleRanges(StyledString text, StyleRange[] ranges) {
        // A null array styles nothing. A null element in it throws NullPointerException in
        // applyHighlight.
        if (ranges == null) {
            return;
        }
        for (StyleRange range : ranges) {
            applyHighlight(text, range);
        }
    }

    /** Styles the range's part of the string (clipped to the string) as the range says. */
    public static void applyHighlight(StyledString text, StyleRange range) {
        // The range is clipped to the string. On a 10-character string, start 8 with length 5
        // styles characters 8 and 9; start 12 gives length -2, so nothing is styled.
        int start = Math.max(0, range.start);
        int length = Math.min(range.length, text.length() - start);
        if (length <= 0) {
            return;
        }
        // The styler keeps the range and reads its fields when the string's style ranges are
        // built, not at this call.
        text.setStyle(start, length, new StyledString.Styler() {
            @Override
            public void applyStyles(TextStyle style) {
                style.foreground = range.foreground;
                style.background = range.background;
                style.underline = range.underline;
                style.strikeout = range.strikeout;
                style.font = range.font;
                // Font style (bold, italic) exists only on StyleRange, not on TextStyle, so it is
                // carried over only when a StyleRange is being filled.
                if (style instanceof StyleRange) {
                    ((StyleRange) style).fontStyle = range.fontStyle;
                }
            }
        });
    }

    /** A copy of each range (null stays null). */
    public static StyleRange[] copyStyleRanges(StyleRange[] ranges) {
        if (ranges == null) {
            return null;
        }
        // StyleRange.clone copies the range's own fields; its Color and Font objects are shared,
        // not duplicated.
        StyleRange[] copy = new StyleRange[ranges.length];
        for (int i = 0; i < ranges.length; i++) {
            // A null element throws NullPointerException.
            copy[i] = (StyleRange) ranges[i].clone();
        }
        return copy;
    }
}
