/*
 * Draws a polyline arrow made of horizontal and vertical segments in box-drawing characters, with
 * a direction head at its last point. setPath must be called first: it stores the points and sets
 * the bounding box, and draw then maps each point to a cell relative to that box's top-left
 * corner. Each cell the canvas accepts is recorded, so isCellSet answers hit tests for exactly the
 * drawn cells.
 */
package t3.utils.ascii.element;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Extent;
import t3.utils.explain.view.base.BaseArrow;
import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;

/*
 * Draws a directed line between text document elements.
 */
public class AsciiArrow extends BaseArrow implements AsciiBuilder {

    /**
     * Path points in absolute coordinates, in drawing order; the last one carries the head.
     */
    private List<Extent> points;
    /**
     * Cells, relative to the bounding box, that the canvas accepted while drawing.
     */
    private Set<Extent> cells;

    /**
     * Creates a new arrow object.
     */
    public AsciiArrow(Area parent) {
        super(parent);

        this.points = new ArrayList<>();
        this.cells = new HashSet<>();
    }

    public void setPath(Extent ... newPath) {
        if (newPath.length < 2) {
            throw new IllegalArgumentException("expected at least two arrow path points");
        }

        Extent prev = null;

        for (Extent p : newPath) {
            // Throws unless each step changes exactly one of column and row, so diagonal steps and
            // repeated points are both rejected.
            if (prev != null && (p.column != prev.column || p.row == prev.row) && (p.row != prev.row || p.column == prev.column)) {
                throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
            }

            points.add(p);
            prev = p;
        }

        // The offset is the smallest column and row, and the size spans to the largest inclusive,
        // e.g. columns 3 and 8 on a single row give offset 3, width 6 and height 1.
        setOffsetX(points.stream().map(p -> p.column).reduce(Integer.MAX_VALUE, Integer::min));
        setOffsetY(points.stream().map(p -> p.row).reduce(Integer.MAX_VALUE, Integer::min));

        setWidth(points.stream().map(p -> p.column).reduce(Integer.MIN_VALUE, Integer::max) - getOffsetX() + 1);
        setHeight(points.stream().map(p -> p.row).reduce(Integer.MIN_VALUE, Integer::max) - getOffsetY() + 1);
    }

    @Override
    public void draw(Canvas c) {
        int x = 0;
        int y = 0;
        Character head = null;

        Iterator i = points.iterator();
        // Needs at least one point, so calling draw before setPath throws here.
        Extent prev = (Extent) i.next();

        while (i.hasNext()) {
            Extent next = (Extent) i.next();

            int dx = 0;
            int dy = 0;
            Character start;
            Character body;
            Character end;
            int length;

            if (next.column == prev.column && next.row != prev.row) {
                if (next.row > prev.row) {
                    start = '╷';
                    body = '│';
                    end = '╵';
                    head = '▼';
                    dy = 1;
                    // Length counts both endpoint cells, e.g. rows 2 to 5 give 4 cells: start, two
                    // body cells, end.
                    length = next.row - prev.row + 1;
                } else {
                    start = '╵';
                    body = '│';
                    end = '╷';
                    head = '▲';
                    dy = -1;
                    length = prev.row - next.row + 1;
                }
            } else if (next.row == prev.row && next.column != prev.column) {
                if (next.column > prev.column) {
                    start = '╶';
                    body = '─';
                    end = '╴';
                    head = '►';
                    dx = 1;
                    length = next.column - prev.column + 1;
                } else {
                    start = '╴';
                    body = '─';
                    end = '╶';
                    head = '◄';
                    dx = -1;
                    length = prev.column - next.column + 1;
                }
            } else {
                throw new IllegalArgumentException("ascii arrows support only horizontal and vertical segments");
            }

            // Each segment restarts at its first point, so a join cell is drawn twice, once as the
            // previous segment's end and once as this segment's start.
            x = prev.column - getOffsetX();
            y = prev.row - getOffsetY();

            drawCell(c, x, y, start);
            x += dx;
            y += dy;

            for (int j = 0; j < length - 2; ++j) {
                drawCell(c, x, y, body);
                x += dx;
                y += dy;
            }

            drawCell(c, x, y, end);

            prev = next;
        }

        // After the loop x and y sit on the final point, so the head replaces the last segment's
        // end cell and points in that segment's direction.
        drawCell(c, x, y, head);
    }

    /**
     * Draws one arrow cell and records it for hit testing.
     */
    private void drawCell(Canvas c, int x, int y, Character s) {
        if (((AsciiCanvas) c).putChar(x, y, s)) {
            cells.add(new Extent(x, y));
        }
    }

    @Override
    protected boolean isCellSet(Canvas c, int x, int y) {
        return cells.contains(new Extent(x, y));
    }
}
