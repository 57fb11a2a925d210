/*
 * Builds and paints a diagram arrow made of horizontal and vertical segments, ending in a filled
 * trapezoid head. Callers call setStyle before setPoints. setPoints turns consecutive points into
 * ArrowSegment objects and checks them. It then sizes the node to the points' bounding box, widens
 * it and shifts every segment so the line and head thickness fit inside. paint(GC) strokes the
 * path, adds one-pixel end caps on thick lines, then moves the GC origin into a square at the last
 * point to clear that box and fill the head. isHit tests the mouse against a padded rectangle
 * around each segment.
 */
package t3.utils.explain.view.diagram.nodes;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.pmw.tinylog.Logger;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Extent;
import t3.utils.explain.view.base.BaseArrow;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.diagram.PlanVisitor;

/**
 * Draws an arrow with a head pointing up, down, left or right. Uses vertical and horizontal line segments.
 *
 * The arrow needs at least two points and each adjacent pair shall share an x or y coordinate.
 * At least one point shall have x == 0, and one y == 0.
 */
public class ArrowConnector extends BaseArrow implements PlanNodeBuilder {
    public static final boolean DEBUG = false;
    /**
     * Segments in path order, each starting where the previous one ends; the last one carries the
     * head.
     */
    private List<ArrowSegment> segments = new ArrayList<>();
    private int                lineWidth;
    private Color              color;
    private int                lineStyle;
    /**
     * Derived from lineWidth in setStyle; the head is drawn inside a box headSize pixels square.
     */
    private int                headSize;

    public ArrowConnector(Area parent) {
        super(parent);
    }

    /**
     * Must run before setPoints, because padForHeads reads lineWidth and headSize to size the
     * margins.
     */
    public void setStyle(int lineWidth, Color color, int lineStyle) {
        this.lineWidth = lineWidth;
        this.color = color;
        this.lineStyle = lineStyle;
        this.headSize = computeHeadSize(lineWidth);
    }

    /**
     * Padding reads the size that buildSegments sets, so the two calls keep this order.
     */
    public void setPoints(Extent ... points) {
        buildSegments(points);
        padForHeads();
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public int getHeadSize() {
        return headSize;
    }

    /**
     * Worked values: width 1 gives 1 + max(3, 7) = 8, width 2 gives 2 + 8 = 10, width 4 gives 4 +
     * 12 = 16. The second term wins below width 3. The result is 4 × lineWidth or 2 × lineWidth +
     * 6, so it is always even.
     */
    public static int computeHeadSize(int lineWidth) {
        // lineWidth + max(3 * lineWidth, lineWidth + 6)
        return lineWidth + Math.max(lineWidth * 3, lineWidth + 6);
    }

    /**
     * Head size plus one line width on either side: width 1 gives 2 + 8 = 10, width 2 gives 4 + 10
     * = 14.
     */
    public static int computeSpan(int lineWidth) {
        return 2 * lineWidth + computeHeadSize(lineWidth);
    }

    private void buildSegments(Extent ... points) {
        if (points.length < 2)
            throw new IllegalArgumentException("expected at least two arrow path points");

        // Column is used as x and row as y; three points yield two segments.
        for (int i = 1; i < points.length; i++) {
            segments.add(new ArrowSegment(
                    this, points[i-1].column, points[i-1].row, points[i].column, points[i].row));
        }

        // A repeated point gives a zero-length segment, which counts as both horizontal and
        // vertical and so passes.
        if (!segments.stream().allMatch(p -> p.isHorizontal() || p.isVertical()))
            throw new IllegalArgumentException("arrows support only horizontal and vertical segments");

        // The path must reach the left and top edges, because the size below is taken from the
        // maximum coordinates only.
        if (segments.stream().noneMatch(p -> p.touchesLeft()))
            throw new IllegalArgumentException("at least one point must have zero x coordinate");

        if (segments.stream().noneMatch(p -> p.touchesTop()))
            throw new IllegalArgumentException("at least one point must have zero y coordinate");

        // Size is the largest coordinate plus one: points (0,0), (0,5), (7,5) give width 8 and
        // height 6. The list is never empty here, so the MIN_VALUE seed never survives.
        this.setWidth(segments.stream()
                .map(p -> Integer.max(p.x1, p.x2))
                .reduce(Integer.MIN_VALUE, Integer::max) + 1);
        // Height is set before the edge tests below, which read the owner's size through
        // ArrowSegment.touchesBottom and touchesRight.
        this.setHeight(segments.stream()
                .map(p -> Integer.max(p.y1, p.y2))
                .reduce(Integer.MIN_VALUE, Integer::max) + 1);

        // should not normally happen
        if (segments.stream().noneMatch(p -> p.touchesBottom()) || segments.stream().noneMatch(p -> p.touchesRight())) {
            throw new IllegalArgumentException("this should not happen, but we check anyway");
        }
    }

    /**
     * Adds margins so the part of the stroke, or of the head, lying outside the outermost pixel
     * rows and columns stays inside the node.
     */
    private void padForHeads() {

        // Are we left/top extended beyond zero coordinates? Sized to fit line width.
        int left = 0, right = 0, top = 0, bottom = 0;
        ArrowSegment last = segments.get(segments.size() - 1);

        for (ArrowSegment p: segments) {
            // Only the last segment needs room for the head. headSize always exceeds lineWidth and
            // the last segment is visited last, so the plain assignments below keep the larger
            // margin.
            int width = (p == last) ? headSize : lineWidth;

            // Which border does line touch? These are in pairs, but
            // use independent ifs to be safe against potential mess.

            if (p.isHorizontal()) {
                // A stroke centred on an edge puts width/2 pixels before it and width - width/2 -
                // 1 after it, the centre pixel being counted already. Width 3 gives 1 and 1; head
                // 8 gives 4 and 3.
                if (p.touchesTop())
                    top = width / 2;
                if (p.touchesBottom())
                    bottom = width - width/2 - 1;
            }

            if (p.isVertical()) {
                if (p.touchesLeft())
                    left = width / 2;
                if (p.touchesRight())
                    right = width - width/2 - 1;
            }
        }

        // The edge tests above compare with the unpadded size, so the size grows only after the
        // loop.
        if (left + right > 0) {
            setWidth(getWidth() + left + right);
        }

        if (top + bottom > 0) {
            setHeight(getHeight() + top + bottom);
        }

        // Shifting all points by the left and top margins puts the added room before the path;
        // right and bottom margins stay as room after it.
        for (ArrowSegment p: segments) {
            p.x1 += left;
            p.y1 += top;
            p.x2 += left;
            p.y2 += top;
        }
    }

    @Override
    public void paint(GC gc) {

        // Initial formating of all elements (lines and an arrow head).

        final ArrowSegment first = segments.get(0);
        final ArrowSegment last = segments.get(segments.size() - 1);

        Path path = new Path(getDisplay());

        try {
            // The path runs from the first start point through each segment's end point.
            path.moveTo(first.x1, first.y1);
            for (ArrowSegment p: segments) {
                path.lineTo(p.x2, p.y2);
            }
            gc.setForeground(color);
            gc.setLineStyle(lineStyle);
            gc.setLineWidth(lineWidth);
            gc.drawPath(path);
        } finally {
            path.dispose();
        }

        // Draws a one-pixel line lineWidth pixels long across the path's start and end, from p -
        // lineWidth/2 to p + lineWidth - lineWidth/2 - 1; width 4 at x = 10 covers x 8 to 11. A
        // single segment is both first and last and gets both.
        if (lineWidth > 1) {
            // Draw caps across the start of the first and the end of the last segment
            gc.setLineWidth(1);
            for (ArrowSegment p: segments) {
                if (p == first) {
                    if (p.isVertical()) {
                        gc.drawLine(
                                p.x1 - lineWidth / 2, p.y1, // <- odd = skewed off right
                                p.x1 + lineWidth - lineWidth / 2 - 1, p.y1);
                    } else if (p.isHorizontal()) {
                        gc.drawLine(
                                p.x1, p.y1 - lineWidth / 2,
                                p.x1, p.y1 + lineWidth - lineWidth / 2 - 1);
                    }
                }
                if (p == last) {
                    if (p.isVertical()) {
                        gc.drawLine(
                                p.x2 - lineWidth / 2, p.y2,
                                p.x2 + lineWidth - lineWidth / 2 - 1, p.y2);
                    } else if (p.isHorizontal()) {
                        gc.drawLine(
                                p.x2, p.y2 - lineWidth / 2,
                                p.x2, p.y2 + lineWidth - lineWidth / 2 - 1);
                    }
                }
            }
        }

        // Translate to the head box and draw the head

        Transform transform = new Transform(getDisplay());

        try {
            // Centres the head box across the line at the endpoint. headSize 8 on a downward
            // segment ending at (10, 20) gives origin (6, 13), so the box reaches back up the
            // segment. For up and left the box starts at the endpoint.
            int x = last.x2, y = last.y2;

            if (last.pointsDown()) {
                transform.translate(
                        x - headSize / 2, y - headSize + 1);
            } else if (last.pointsRight()) {
                transform.translate(
                        x - headSize + 1, y - headSize / 2);
            } else if (last.pointsUp()) {
                transform.translate(
                        x - headSize / 2, y);
            } else if (last.pointsLeft()) {
                transform.translate(
                        x, y - headSize / 2);
            }

            gc.setTransform(transform);

            Path bgPath = new Path(getDisplay());

            try {
                bgPath.moveTo(0f, 0f);
                bgPath.lineTo(headSize, 0f);
                bgPath.lineTo(headSize, headSize);
                bgPath.lineTo(0f, headSize);

                // Fills the whole head box with the node background first, so the stroke under it
                // does not show around the trapezoid.
                gc.setBackground(getBackgroundColor());
                gc.fillPath(bgPath);
            } finally {
                bgPath.dispose();
            }

            Path path2 = new Path(getDisplay());

            try {
                // The head is a trapezoid: a base along one side of the head box
                // and a narrow tip on the opposite side.
                // Each pair is given as (h, v) inside the head box.
                int h0 = 0, v0 = 0, h1 = 0, v1 = 0;
                int h2 = 0, v2 = 0, h3 = 0, v3 = 0;
                // The tip spans headSize/2 - 1 + parity to headSize/2 + 1: for headSize 8 that is
                // 3 to 5, centred on 4. Sizes from computeHeadSize are even, so parity is 0 for
                // them.
                int parity = headSize % 2;

                if (last.pointsDown()) {
                    h0 =  0;  v0 = 0;
                    h1 =  headSize;  v1 = 0;
                    h2 =  headSize/2 + 1;  v2 = headSize;
                    h3 =  headSize/2 - 1 + parity;  v3 = headSize;
                } else if (last.pointsRight()) {
                    h0 =  0;  v0 = headSize;
                    h1 =  0;  v1 = 0;
                    h2 =  headSize;  v2 = headSize/2 - 1 + parity;
                    h3 =  headSize;  v3 = headSize/2 + 1;
                } else if (last.pointsUp()) {
                    h0 =  headSize;  v0 = headSize;
                    h1 =  0;  v1 = headSize;
                    h2 =  headSize/2 - 1 + parity;  v2 = 0;
                    h3 =  headSize/2 + 1;  v3 = 0;
                } else if (last.pointsLeft()) {
                    h0 =  headSize;  v0 = 0;
                    h1 =  headSize;  v1 = headSize;
                    h2 =  0;  v2 = headSize/2 + 1;
                    h3 =  0;  v3 = headSize/2 - 1 + parity;
                }

                // Base, base, tip, tip in every direction; fillPath closes the outline back to the
                // first point.
                path2.moveTo(h0, v0);
                path2.lineTo(h1, v1);
                path2.lineTo(h2, v2);
                path2.lineTo(h3, v3);

                gc.setAntialias(SWT.ON);
                // fillPath uses the background colour, so it is switched to the arrow colour here.
                gc.setBackground(color);
                gc.fillPath(path2);

            } finally {
                path2.dispose();
            }
            // Resets the GC to identity so later drawing on it is not offset by the head
            // translation.
            gc.setTransform(null);
        } finally {
            transform.dispose();
        }
    }

    @Override
    public void paint(Canvas canvas) {
        // The canvas visits this node through PlanVisitor; a canvas of another type throws
        // ClassCastException.
        accept((PlanVisitor)canvas);
    }

    /**
     * Mouse coordinates are compared with the segment points directly. With lineWidth 2 and char
     * width 8, a vertical segment at x = 10 accepts x from 4 to 13.
     */
    @Override
    protected boolean isHit(Canvas canvas, int mouseX, int mouseY) {
        for (ArrowSegment p: segments) {
            var r = new Rectangle(
                    Math.min(p.x1, p.x2) - getLineWidth() - getCharWidth()/2,
                    Math.min(p.y1, p.y2) - getLineWidth() -  getCharWidth()/2,
                    Math.abs(p.x2 - p.x1) + getLineWidth() +  getCharWidth(),
                    Math.abs(p.y2 - p.y1) + getLineWidth() +  getCharWidth()
            );
            if (r.contains(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unused")
    private void dumpSegments(String prefix) {
        Logger.debug("------- {} {width=}, {height=}", prefix, getWidth(), getHeight());
        for (ArrowSegment p: segments) {
            Logger.debug("{x1=}, {y1=}, {x2=}, {y2=}", p.x1, p.y1, p.x2, p.y2);
        }
        Logger.debug("------- {}", prefix);
    }
}
