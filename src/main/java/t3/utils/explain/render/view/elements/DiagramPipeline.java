package t3.utils.explain.render.view.elements;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

import t3.utils.explain.Box;
import t3.utils.explain.StorageTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain.view.PlanNodeBuilder;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.explain.view.diagram.nodes.ArrowConnector;
import t3.utils.explain.view.diagram.nodes.FilledTextLabel;
import t3.utils.explain.view.diagram.nodes.PlanNodeView;
import t3.utils.explain.view.diagram.nodes.TableNodeView;
import t3.utils.explain2.Area;
import t3.utils.explain2.Extent;
import t3.utils.explain2.Note;
import t3.utils.gui.theming.Theme;

/**
 * Lays out one plan stage in the diagram, as the ASCII plan's pipeline does in text: the
 * stage's steps from left to right, the storage each step reads beneath it, and the stages that
 * feed it stacked to the right, each with an arrow towards the step it feeds.
 */
public class DiagramPipeline extends BasePipeline implements PlanNodeBuilder {
    private static final int LINE_WIDTH = 2;

    public DiagramPipeline(Area parent) {
        super(parent);
    }

    @Override
    public void layout(Box box) {
        int gap = getCharWidth() * 5;
        Color color = Theme.getColor("text", systemColor(SWT.COLOR_BLACK));
        List<Area> arrows = new ArrayList<>();
        int x = 0;
        int middle = 0;
        PlanNodeView previous = null;

        for (StageModel stage : box.getStages()) {
            PlanNodeView node = addCell(stage);
            if (previous != null) {
                x += gap;
                middle = Math.min(previous.getHeight(), node.getHeight()) / 2;
                arrows.add(addArrow(color, previous.getRight(), middle, x, middle));
                addCount(stage.getDocumentsExamined(), x - getCharWidth(), middle, "Document(s) examined");
            }
            node.setOffsetX(x);
            middle = node.getHeight() / 2;

            StorageTarget storage = stage.getStorageTarget();
            int right = node.getRight();
            if (storage != null) {
                TableNodeView table = addTable(storage, 0, node.getWidth() * 2);
                table.setOffsetX(Math.max(x, node.getOffsetX() + (node.getWidth() - table.getWidth()) / 2));
                table.setOffsetY(node.getBottom() + gap);
                int column = node.getOffsetX() + node.getWidth() / 2;
                arrows.add(addArrow(color, column, table.getOffsetY(), column, node.getBottom()));
                addCount(storage.getIoOperations(), column + getCharWidth() + 2 * LINE_WIDTH,
                        node.getBottom() + gap / 2, "I/O operation count");
                right = Math.max(right, table.getRight());
            }
            x = right;
            previous = node;
        }

        int childX = x + 2 * gap;
        int childY = 0;
        for (Box child : box.getChildren()) {
            DiagramPipeline input = addReference(child);
            input.setOffsetX(childX);
            input.setOffsetY(childY);
            int row = childY + input.getFirstMiddle();
            if (row == middle) {
                arrows.add(addArrow(color, childX, row, x, middle));
            }
            else {
                arrows.add(addArrow(color, childX, row, x + gap, row, x + gap, middle, x, middle));
            }
            addCount(child.getCount(), childX - getCharWidth(), row, "Document count");
            childY = input.getBottom() + getCharHeight();
        }

        // arrows go to the front, so they are hit before the nodes they touch
        arrows.forEach(this::register);
        fitToChildren();
    }

    /** Half the height of the first step: where the arrow into this stage arrives. */
    private int getFirstMiddle() {
        for (Area child : getChildren()) {
            if (child instanceof PlanNodeView) {
                return child.getHeight() / 2;
            }
        }
        return 0;
    }

    /** A document count written right-aligned above the arrow point x, y; unknown counts show none. */
    private void addCount(long count, int right, int y, String title) {
        if (count < 0) {
            return;
        }
        FilledTextLabel label = addSpacing(count);
        label.setOffsetX(right - label.getWidth());
        label.setOffsetY(y - label.getHeight() - LINE_WIDTH);
        label.setNote(new Note(title, String.format("%d", count)));
    }

    /**
     * An arrow through the given points (x, y pairs in this element), its head at the last one.
     */
    private ArrowConnector addArrow(Color color, int... xy) {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < xy.length; i += 2) {
            minX = Math.min(minX, xy[i]);
            minY = Math.min(minY, xy[i + 1]);
        }
        Extent[] points = new Extent[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Extent(xy[2 * i] - minX, xy[2 * i + 1] - minY);
        }
        ArrowConnector arrow = addBox(LINE_WIDTH, color, SWT.LINE_SOLID, points);
        // the arrow pads its box around the line ends; the padding before 0,0 shifts it back
        int left = 0;
        int top = 0;
        for (int i = 1; i < points.length; i++) {
            int width = i == points.length - 1 ? arrow.getHeadSize() : arrow.getLineWidth();
            boolean horizontal = points[i - 1].row == points[i].row;
            if (horizontal && (points[i - 1].row == 0 || points[i].row == 0)) {
                top = width / 2;
            }
            if (!horizontal && (points[i - 1].column == 0 || points[i].column == 0)) {
                left = width / 2;
            }
        }
        arrow.setOffsetX(minX - left);
        arrow.setOffsetY(minY - top);
        arrow.setNote(new Note("Next stage", "This arrow indicates transfer of the documents to the next stage"));
        return arrow;
    }

    @Override
    public void paint(GC gc) {
        // the pipeline itself draws nothing; its nodes and arrows do
    }
}
