package t3.utils.plan.diagram.ascii;

import java.util.List;

import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;
import t3.utils.explain2.Area;

/**
 * ASCII builder of a box that holds stacked text lines: the box takes the width of its widest
 * line, and the lines are centred in it.
 */
public interface AsciiBoxBuilder extends AsciiBuilder {

    List<Area> getChildren();

    int getWidth();

    void setWidth(int width);

    void setHeight(int height);

    /**
     * Sizes the box to its lines, at least the given width wide. Row 1 is left free, by moving the
     * lines below row 0 down one row: the arrow into the storage runs along that row.
     */
    default void enlarge(int minWidth) {
        int width = minWidth;
        int height = 0;
        for (Area child : getChildren()) {
            // Only lines from row 1 down move, so row 0 stays put and row 1 becomes free.
            if (child.getOffsetY() >= 1) {
                child.setOffsetY(child.getOffsetY() + 1);
            }
            // The width is never less than minWidth, even with no lines.
            width = Math.max(width, child.getWidth());
            // Read after the shift, so the height counts the freed row.
            height = Math.max(height, child.getBottom());
        }
        setHeight(height);
        setWidth(width);
    }

    /** Centres each line horizontally. */
    default void centerChildren() {
        // Reads the width that enlarge sets, so run it after enlarge.
        for (Area child : getChildren()) {
            // Integer division leaves an odd spare column on the right: width 10 and a line of 7
            // give offset 1.
            child.setOffsetX((getWidth() - child.getWidth()) / 2);
        }
    }

    /** The lines draw themselves; the box itself has no frame. */
    default void drawStorage(AsciiCanvas canvas) {
    }
}
