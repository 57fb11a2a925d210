package t3.utils.ascii.element;

import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;
import t3.utils.explain.view.base.BaseTextLabel;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;

/**
 * One line of text in the ASCII plan.
 */
public class AsciiTextLabel extends BaseTextLabel implements AsciiBuilder {

    public AsciiTextLabel(Area parent) {
        super(parent);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        // Width is taken from what the base class kept, one column per character, so the label is
        // resized on every setText.
        setWidth(getText().length());
        setHeight(1);
    }

    @Override
    protected void draw(Canvas c) {
        ((AsciiCanvas) c).putText(0, 0, getText());
    }
}
