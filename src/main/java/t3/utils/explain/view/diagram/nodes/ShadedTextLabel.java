/*
 * Label that shows a long value as text on a solid background, resizing itself to the measured
 * text whenever the value changes.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseLongLabel;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.diagram.PlanVisitor;
import t3.utils.gui.theming.Theme;

/**
 * Label showing a long value as text on solid background.
 */
public class ShadedTextLabel extends BaseLongLabel implements PlanNodeBuilder {
    public ShadedTextLabel(Area parent) {
        super(parent);
    }

    @Override
    public void setValue(long p) {
        super.setValue(p);
        // Measured after the super call, so it reads the text as updated.
        var size = measureText(getText());
        setWidth(size.x);
        setHeight(size.y);
    }

    @Override
    public void paint(GC gc) {
        // drawText without a transparency flag fills its box with this background, which gives the
        // shaded fill.
        gc.setBackground(getBackgroundColor());
        final Color color = Theme.getColor("text", systemColor(2));
        gc.setForeground(color);
        styleGc(gc);

        gc.drawText(getText(), 0, 0);
    }

    @Override
    public void paint(Canvas canvas) {
        accept((PlanVisitor)canvas);
    }
}
