/*
 * Node that draws one image at its origin, sized to the image's bounds.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseTextBox;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.diagram.PlanVisitor;
import app.utils.gui.ImageLoader;

public class IconLabel extends BaseTextBox implements PlanNodeBuilder {
    private Image icon;

    public IconLabel(Area parent) {
        super(parent);
    }

    @Override
    public void paint(GC gc) {
        // Draws the field set by setIcon, so setIcon must run first.
        gc.drawImage(icon, 0, 0);
    }

    /**
     * Loads the image through ImageLoader and sizes the node from its bounds.
     */
    public void setIcon(String path) {
        icon = ImageLoader.load(path);
        setWidth(icon.getBounds().width);
        setHeight(icon.getBounds().height);
    }

    @Override
    protected void paint(Canvas canvas) {
        accept((PlanVisitor)canvas);
    }
}
