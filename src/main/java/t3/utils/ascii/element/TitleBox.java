package t3.utils.ascii.element;

import t3.utils.ascii.AsciiBuilder;
import t3.utils.ascii.AsciiCanvas;
import t3.utils.explain.view.base.HeaderView;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;

/**
 * The header line of the ASCII plan: the title and the query's total running time when known.
 */
public class TitleBox extends HeaderView implements AsciiBuilder {
    private String text = "";

    public TitleBox(Area parent) {
        super(parent);
    }

    @Override
    public void setText(String s) {
        // The total is read only here, so a later change to it shows only after setText runs
        // again.
        long millis = getTotalMillis();
        // Failed with a total of 12 gives "Plan (failed), 12 ms" from "Plan". A negative total
        // leaves the time out.
        text = (getModel().isError() ? s + " (failed)" : s) + (millis >= 0 ? ", " + millis + " ms" : "");
        setWidth(text.length());
        setHeight(1);
    }

    @Override
    protected void draw(Canvas c) {
        ((AsciiCanvas) c).putText(0, 0, text);
    }
}
