/*
 * Stores one straight piece of an arrow as two mutable end points and answers orientation,
 * direction and edge questions about it. The edge tests read the owning ArrowConnector's current
 * width and height, so their answers change when it is resized.
 */
package t3.utils.explain.view.diagram.nodes;

/**
 * Holds the end points of one segment of an arrow path.
 *
 * Used by {@link ArrowConnector}.
 */
class ArrowSegment {
    /**
     * Owner-local pixels from (x1, y1) to (x2, y2); ArrowConnector shifts them in place when
     * padding.
     */
    public int x1;
    public int y1;
    public int x2;
    public int y2;

    final ArrowConnector owner;

    public ArrowSegment(ArrowConnector owner, int x1, int y1, int x2, int y2) {
        this.owner = owner;
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public boolean isHorizontal() {
        return y1 == y2;
    }

    public boolean isVertical() {
        return x1 == x2;
    }

    /**
     * y grows downward in SWT, so a falling y means up; a zero-length segment points nowhere.
     */
    public boolean pointsUp() {
        return isVertical() && y1 > y2;
    }

    public boolean pointsDown() {
        return isVertical() && y1 < y2;
    }

    public boolean pointsLeft() {
        return isHorizontal() && x1 > x2;
    }

    public boolean pointsRight() {
        return isHorizontal() && x1 < x2;
    }

    public boolean touchesTop() {
        return y1 == 0 || y2 == 0;
    }

    /**
     * Bottom row is height - 1, e.g. 5 for height 6.
     */
    public boolean touchesBottom() {
        return y1 == owner.getHeight() - 1 || y2 == owner.getHeight() - 1;
    }

    public boolean touchesLeft() {
        return x1 == 0 || x2 == 0;
    }

    public boolean touchesRight() {
        return x1 == owner.getWidth() - 1 || x2 == owner.getWidth() - 1;
    }

}
