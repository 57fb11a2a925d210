package t3.utils.explain.view.base;

import t3.utils.explain.view.diagram.PlanVisitor;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;

/**
 * The common base of the plan elements, drawn both as the diagram and as the ASCII plan: an
 * {@link Area} that adds its child elements to itself and is drawn by the canvas it is given.
 */
public abstract class BaseElement extends Area {

    protected BaseElement(Area parent) {
        super(parent);
    }

    /** The area that new child elements are created in: this element. */
    public Area getParentNode() {
        // Subclasses may return another area to hold their new children.
        return this;
    }

    /** Adds the element as the last child (or moves it there), so it is drawn last. */
    public void register(Area node) {
        // Arrows are registered this way so they lie above the nodes they touch and are hit before
        // them.
        bringToFront(node);
    }

    /** Diagram nodes draw themselves on the visitor's drawing surface. */
    public void accept(PlanVisitor visitor) {
        visitor.draw(this);
    }

    @Override
    protected void paint(Canvas canvas) {
        draw(canvas);
    }

    /** Draws the element on the canvas; nothing by default. */
    protected void draw(Canvas canvas) {
    }

    @Override
    protected boolean isHit(Canvas canvas, int x, int y) {
        // Hit testing defers to isCellSet, which by default counts every point of the bounds.
        return isCellSet(canvas, x, y);
    }

    /** True when the element covers the local point. */
    protected boolean isCellSet(Canvas canvas, int x, int y) {
        return true;
    }

    public int getHorizontalGap() {
        return 0;
    }

    public int getVerticalGap() {
        return 0;
    }
}
