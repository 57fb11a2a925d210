/*
 * Header node for the whole result. setText picks an error or valid icon from the model, puts the
 * title caption under it and, when a total time is known, adds a duration label with an
 * explanatory note. It then right-aligns that label.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Note;
import t3.utils.explain.view.base.HeaderView;
import t3.utils.explain.view.base.FramedNode;
import t3.utils.explain.view.diagram.PlanVisitor;

public class TotalTimeView extends HeaderView implements FramedNode {
    private ShadedTextLabel durationLabel = null;

    public TotalTimeView(Area parent) {
        super(parent);
    }

    /**
     * Sets the title text. Adds the total running time label to the right when it is known.
     * @param s title text
     */
    public void setText(String s) {

        // The icon depends only on the model's error flag.
        IconLabel iconLabel = addSection(
                getModel()
                        .isError()
                        ? "t3/explain/icons/table_error.png"
                        : "t3/explain/icons/table_valid.png");
        PlainTextLabel tk = addCaption(s);
        tk.setOffsetY(iconLabel.getBottom());

        // A negative total adds no label and leaves durationLabel null; zero still gets one.
        long value = getTotalMillis();

        if (value >= 0) {
            durationLabel = addPadding(value);
            // Half a character width under the caption; layoutDuration sets only its X.
            durationLabel.setOffsetY(tk.getBottom() + getCharWidth()/2);
            durationLabel.setNote(new Note("Total request duration",
            String.format("The entire query took %d millisecond(s) to run", value)));
        }
        advance(10);
        layoutDuration();
    }

    @Override
    public int getIndent() {
        // With a duration label the indent is half a character width, otherwise the FramedNode
        // default.
        return durationLabel == null ?
                FramedNode.super.getIndent() :
                getCharWidth()/2;// Hardcoded!
    }

    /**
     * Uses the width as it stands at the call: width 300, label 50 wide, char width 8 give X 242.
     */
    private void layoutDuration() {
        if (durationLabel != null) {
            durationLabel.setOffsetX(getWidth() - durationLabel.getWidth() - getCharWidth());
        }
    }

    @Override
    public void paint(GC gc) {
        paintNode(gc);
    }

    @Override
    protected void paint(Canvas canvas) {
        accept((PlanVisitor)canvas);
    }
}
