package t3.utils.explain.view;

import t3.utils.explain.view.diagram.PlanVisitor;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.ElementSink;
import t3.utils.explain2.RendererBase;

/**
 * Renders the diagram's nodes into the {@link PlanCanvas} buffer, each on its own part of it.
 */
public class PlanCanvasRenderer extends RendererBase {

    @Override
    public Canvas createCanvas(Area node) {
        return new PlanVisitor(this, node.getOffsetX(), node.getOffsetY(), node.getWidth(), node.getHeight());
    }

    @Override
    public void startRendering() {
        ElementSink root = getFactoryHost().getRootNode();
        getView().createBuffer(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()));
    }

    @Override
    public void finishRendering() {
        getView().finishDrawing();
    }

    private PlanCanvas getView() {
        return (PlanCanvas) getFactoryHost().getCanvas();
    }
}
