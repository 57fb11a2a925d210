package t3.utils.ascii;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.RendererBase;

/*
 * Drawing context for the ASCII text renderer.
 * Converts abstract drawing commands into the text cell operations
 * performed on the underlying box canvas.
 */
public class AsciiCanvas extends Canvas {

    /**
     * Creates a text-cell drawing context for the given region of the box canvas.
     */
    public AsciiCanvas(BoxCanvas canvas, int x, int y, int width, int height) {
        super(canvas, x, y, width, height);
    }

    /*
     * Returns the working text canvas.
     */
    protected BoxCanvas getCanvas() {
        return (BoxCanvas) super.getContext();
    }

    /**
     * Coordinates are relative to this canvas and are shifted to absolute cells before merging;
     * the result tells whether the cell was written.
     */
    public boolean putChar(int x, int y, Character c) {

        return getCanvas().mergeCell(toAbsoluteX(x), toAbsoluteY(y), c);
    }

    /*
     * Draws a string of signs
     */
    public void putText(int x, int y, String text) {
        // The row offset stays zero, so text is always written on a single row.
        int dy = 0;

        // Characters are written right to left; with merging, the order decides which character
        // wins where cells overlap.
        for (int i = text.length() - 1; i >= 0; --i) {
            putChar(x + i, y + dy, text.charAt(i));
        }
    }

    /*
     * Creates a sub-canvas for the specified relative area.
     */
    public AsciiCanvas subCanvas(Area area) {
        // The area's offsets are added to this canvas's origin, so nested sub-canvases accumulate;
        // for example an area at 3,1 inside a canvas at 10,5 starts at 13,6.
        return new AsciiCanvas(getCanvas(), getOffsetX() + area.getOffsetX(), getOffsetY() + area.getOffsetY(), area.getWidth(), area.getHeight());
    }

    @Override
    public Canvas forChild(Area area) {
        return subCanvas(area);
    }

    @Override
    protected RendererBase getContext() {

        return getCanvas();
    }
}
