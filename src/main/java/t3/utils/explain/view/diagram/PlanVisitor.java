package t3.utils.explain.view.diagram;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

import t3.utils.explain.view.PlanCanvas;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.RendererBase;

/**
 * The part of the diagram's drawing surface that one node covers: the node paints itself at
 * 0,0 into an image of its size, which is then drawn, with the background left transparent,
 * onto the plan view's buffer at the node's place.
 */
public class PlanVisitor extends Canvas {

    public PlanVisitor(RendererBase context, int offsetX, int offsetY, int width, int height) {
        super(context, offsetX, offsetY, width, height);
    }

    @Override
    public Canvas forChild(Area childNode) {
        // Child offsets are relative to the parent, so they add to this canvas's offset.
        return new PlanVisitor(getContext(), getOffsetX() + childNode.getOffsetX(),
                getOffsetY() + childNode.getOffsetY(), childNode.getWidth(), childNode.getHeight());
    }

    /** Paints the node onto the plan view. */
    public void draw(Area node) {
        // Only builders paint. Nodes without a positive size draw nothing, since an image needs
        // one.
        if (!(node instanceof PlanNodeBuilder) || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        PlanNodeBuilder builder = (PlanNodeBuilder) node;
        PlanCanvas view = builder.getView();
        Color background = builder.getBackgroundColor();
        Image image = new Image(view.getDisplay(), getWidth(), getHeight());
        ImageData data;
        try {
            GC gc = new GC(image);
            try {
                gc.setBackground(background);
                // Fills first, so pixels the node leaves unpainted carry the background colour,
                // which becomes transparent below.
                gc.fillRectangle(0, 0, getWidth(), getHeight());
                builder.paint(gc);
            }
            finally {
                // Disposed in finally, so the native GC and image are freed even when painting
                // throws. The pixel data copied out outlives the image.
                gc.dispose();
            }
            data = image.getImageData();
        }
        finally {
            image.dispose();
        }
        // Every pixel in the background colour becomes transparent, including any the node painted
        // in that colour itself.
        data.transparentPixel = data.palette.getPixel(background.getRGB());
        Image transparent = new Image(view.getDisplay(), data);
        try {
            view.drawImage(transparent, getOffsetX(), getOffsetY());
        }
        finally {
            // Freed right after drawing, since the view has already received the pixels.
            transparent.dispose();
        }
    }
}
