package t3.utils.explain.view;

import org.eclipse.swt.graphics.Point;

/**
 * Finds where a laid-out plan node lies on the drawing surface.
 */
public interface LayoutVisitor {

    /** The position of the builder's node on the drawing surface. */
    Point layout(PlanNodeBuilder builder);
}
