package t3.utils.explain.view;

import org.eclipse.swt.graphics.Point;

import t3.utils.explain2.AbstractLayouter;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.RendererBase;

/**
 * Gives each element of the plan its location on the drawing surface (the sum of its own and
 * its parents' offsets), which hover highlighting and menus use.
 */
public class LocationLayout extends AbstractLayouter implements LayoutVisitor {

    @Override
    public void layout(ElementSink root) {
        root.accept(new RendererBase() {
            @Override
            public Canvas createCanvas(Area node) {
                return null;
            }

            @Override
            public void startRendering() {
            }

            @Override
            public void finishRendering() {
            }

            @Override
            public void renderNode(Area node) {
                place(node);
            }
        });
    }

    private void place(Area node) {
        if (node instanceof PlanNodeBuilder) {
            ((PlanNodeBuilder) node).acceptLayout(this);
        }
        else {
            node.setLocation(locationOf(node));
        }
        for (Area child : node.getChildren()) {
            place(child);
        }
    }

    @Override
    public Point layout(PlanNodeBuilder builder) {
        return locationOf(builder.getParentNode());
    }

    private static Point locationOf(Area node) {
        int x = 0;
        int y = 0;
        for (Area a = node; a != null; a = a.getParent()) {
            x += a.getOffsetX();
            y += a.getOffsetY();
        }
        return new Point(x, y);
    }
}
