package t3.utils.ascii.element;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseLongLabel;
import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;

/*
 * Shows a numeric value in the text document.
 */
public class AsciiLongLabel extends BaseLongLabel implements AsciiBuilder {

    /**
     * Creates a label within the given parent area.
     */
    public AsciiLongLabel(Area parent) {
        super(parent);
    }

    /**
     * The label is one row high and exactly as wide as its formatted text, so a 5-digit value
     * takes 5 cells.
     */
    @Override
    public void setValue(long c) {
        super.setValue(c);

        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void draw(Canvas c) {
        AsciiCanvas ac = (AsciiCanvas) c;

        ac.putText(0, 0, getText());
    }
}
