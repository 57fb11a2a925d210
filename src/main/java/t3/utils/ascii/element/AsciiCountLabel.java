package t3.utils.ascii.element;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseCountLabel;
import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;

/*
 * Shows a numeric count label in the text document.
 */
public class AsciiCountLabel extends BaseCountLabel implements AsciiBuilder {

    /**
     * Creates a count label for the specified element.
     */
    public AsciiCountLabel(Area parent) {
        super(parent);
    }

    /**
     * Width follows the formatted count text and height is always one row, so the label must be
     * resized whenever the count changes.
     */
    @Override
    public void setCount(long c) {
        super.setCount(c);

        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    public void draw(Canvas c) {
        AsciiCanvas ac = (AsciiCanvas) c;

        ac.putText(0, 0, getText());
    }
}
