/*
 * Single-row element that prints its text starting at its own top-left corner.
 */
package t3.utils.ascii.element;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain.view.base.BaseTextBox;
import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;

/*
 * Text document box containing a text label.
 */
public class AsciiTextBox extends BaseTextBox implements AsciiBuilder {

    private String text;

    /**
     * Creates a text box object.
     */
    public AsciiTextBox(Area parent) {
        super(parent);
    }

    public void setLabelText(String value) {
        this.text = value;

        // Size follows the text, one column per char and one row, so a null value throws here.
        setWidth(value.length());
        setHeight(1);
    }

    @Override
    protected void draw(Canvas c) {
        ((AsciiCanvas) c).putText(0, 0, text);
    }
}
