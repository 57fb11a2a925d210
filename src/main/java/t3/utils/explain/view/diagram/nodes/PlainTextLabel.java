/*
 * Label that draws plain text in the theme text colour, resizing itself whenever the text changes.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseTextLabel;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.diagram.PlanVisitor;
import t3.utils.gui.theming.Theme;

public class PlainTextLabel extends BaseTextLabel implements PlanNodeBuilder {
    public PlainTextLabel(Area parent) {
        super(parent);
    }

    @Override
    public void setText(String s) {
        super.setText(s);
        // Measures the argument itself, not getText().
        var size = measureText(s);
        setWidth(size.x);
        setHeight(size.y);
    }

    @Override
    public void paint(GC gc) {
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
