package t3.utils.explain.view.base;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.StageModel;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain2.Area;
import t3.utils.gui.theming.Theme;

/**
 * A framed plan node (a step, a storage, the query header): its content is stacked from the
 * top, centred, and indented from the frame.
 */
public abstract class BaseNode extends BaseElement implements PlanNodeBuilder {
    /**
     * Only ever added to. addInput never clears earlier steps.
     */
    private final List<StageModel> inputs = new ArrayList<>();

    protected BaseNode(Area parent) {
        super(parent);
    }

    /** Space between the frame and the content: one character. */
    public int getIndent() {
        return getCharWidth();
    }

    /** Records the steps that feed this node. */
    public void addInput(List<StageModel> steps) {
        inputs.addAll(steps);
    }

    /**
     * Moves the content below the top indent and sizes the node to it, with the indent around it
     * and extra width added.
     */
    protected void advance(int extra) {
        int indent = getIndent();
        int width = 0;
        int height = 0;
        for (Area child : getChildren()) {
            // Every call moves each child down by the indent again.
            child.setOffsetY(child.getOffsetY() + indent);
            width = Math.max(width, child.getWidth());
            height = Math.max(height, child.getBottom());
        }
        // Adds the indent only at the bottom, because the top indent is already in the children's
        // bottoms.
        setHeight(height + indent);
        // For example, content 40 wide with an indent of 8 and no extra gives a width of 56.
        setWidth(width + 2 * indent + extra);
        layoutContent();
    }

    /** Centres each child horizontally. */
    protected void layoutContent() {
        for (Area child : getChildren()) {
            // Integer halving puts an odd leftover pixel on the right.
            child.setOffsetX((getWidth() - child.getWidth()) / 2);
        }
    }

    /** Draws the node's frame. */
    protected void paintNode(GC gc) {
        styleGc(gc);
        gc.setForeground(Theme.getColor("text", systemColor(SWT.COLOR_BLACK)));
        gc.setLineWidth(1);
        // One pixel smaller, so the 1-pixel frame stays inside the node's bounds. The corners
        // round by one character width.
        gc.drawRoundRectangle(0, 0, getWidth() - 1, getHeight() - 1, getCharWidth(), getCharWidth());
    }

    @Override
    public void paint(GC gc) {
        paintNode(gc);
    }
}
