package t3.utils.explain2;

/**
 * Draws the diagram's nodes: gives each node a canvas for its part of the drawing surface and is
 * told when a rendering pass starts and ends.
 */
public abstract class RendererBase extends PlanComponent {

    /** The canvas covering the node's part of the drawing surface. */
    public abstract Canvas createCanvas(Area node);

    /** Called before the first node of a pass is rendered. */
    public abstract void startRendering();

    /** Called after the last node of a pass, also when rendering failed. */
    public abstract void finishRendering();

    /** Renders the node and its subtree. */
    public void renderNode(Area node) {
        // Rendering is left to the node itself, which is handed this renderer.
        node.accept(this);
    }

    /** The element of the group under the point, or null. */
    public Area hitTest(ElementSink root, int x, int y) {
        // The search is left to the root group, which is given this renderer along with the point.
        return root.hitTest(this, x, y);
    }
}
