/*
 * Label that shows a count as text on a solid background, resizing itself to the measured text
 * whenever the count changes.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseCountLabel;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.diagram.PlanVisitor;
import t3.utils.gui.theming.Theme;

/**
 * Label with text on solid background.
 */
public class FilledTextLabel extends BaseCountLabel implements PlanNodeBuilder {
    public FilledTextLabel(Area parent) {
        super(parent);
    }

    @Override
    public void setCount(long value) {
        // Measured after the super call, so it reads the text as updated.
        super.setCount(value);
        final var size = measureText(getText());
        setWidth(size.x);
        setHeight(size.y);
    }

    @Override
    public void paint(GC gc) {
        // drawText without a transparency flag fills its box with this background, which gives the
        // solid fill.
        gc.setBackground(getBackgroundColor());
        final Color color = Theme.getColor("text", systemColor(2));
        gc.setForeground(color);
        styleGc(gc);
        gc.drawText(getText(), 0, 0);    }

    @Override
    public void paint(Canvas canvas) {
        accept((PlanVisitor)canvas);
    }
}
