/*
 * Places a pipeline box's stages left to right, each as a note box with an optional storage box
 * below it, then stacks child pipelines in a column to the right with arrows leading back to the
 * last stage. width is the running horizontal cursor shared by the stage loop and the child loop,
 * while mainHeight and childHeight track the two parts' heights; together they set this element's
 * size. Child pipelines lay themselves out recursively through addStageBox, and the pipeline draws
 * nothing itself.
 */
package t3.utils.ascii.element;

import java.util.ArrayList;
import java.util.List;

import app.utils.TextUtils;
import t3.utils.explain.Box;
import t3.utils.explain.StorageTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Extent;
import t3.utils.explain2.Note;
import t3.utils.explain.view.base.BasePipeline;
import t3.utils.ascii.AsciiBuilder;

/*
 * Lays out the stages of a pipeline, their storage targets and the
 * child pipelines as text document elements.
 */
public class AsciiPipeline extends BasePipeline implements AsciiBuilder {

    /**
     * Creates a pipeline view within the given parent area.
     */
    public AsciiPipeline(Area area) {
        super(area);
    }

    public void layout(Box box) {
        List children = box.getChildren();

        int width = 0;
        int mainHeight = 0;
        int maxChildWidth = 0;
        int childHeight = 0;
        // room for the arrows leading to the child pipelines
        int childLeft = children.isEmpty() ? 0 : 6 + 4 * (children.size() - 1);
        boolean first = true;

        List<NoteBox> notes = new ArrayList<>();
        List<AsciiStorageBox> storages = new ArrayList<>();
        List<AsciiArrow> arrows = new ArrayList<>();
        List<AsciiArrow> rootArrows = new ArrayList<>();
        List<AsciiCountLabel> labels = new ArrayList<>();
        List<AsciiTextLabel> textLabels = new ArrayList<>();
        List<AsciiPipeline> controlBoxes = new ArrayList<>();

        for (StageModel stage : box.getStages()) {
            if (!first) {
                // Leftward arrow from the new stage's left column back two columns into the
                // previous stage; it is 9 columns wide, so width advances by 6, e.g. from 20 to
                // 26, where the next note starts.
                AsciiArrow arrow = addArrow(new Extent(width + 6, 1), new Extent(width - 2, 1));
                arrow.setNote(new Note("Stage execution step", "This arrow indicates processing of the documents within the same stage"));

                arrows.add(arrow);

                width += arrow.getWidth() - 3;
                mainHeight = Math.max(mainHeight, arrow.getHeight());

                long c = stage.getDocumentsExamined();

                // Negative counts are treated as unknown and get no label.
                if (c >= 0) {
                    AsciiCountLabel l = addCountLabel(c);
                    l.setOffsetX(arrow.getRight() - l.getWidth() - 1);
                    l.setOffsetY(arrow.getOffsetY() - 1);
                    l.setNote(new Note("Document(s) examined", String.format("%d document(s)", c)));

                    labels.add(l);
                }
            }

            NoteBox l = addTooltip(stage);
            l.setOffsetX(width);

            // Makes the note tall enough to contain rows 1 through the child count, where the
            // child arrows end.
            if (l.getHeight() < 2 + children.size()) {
                l.setHeight(2 + children.size());
            }

            notes.add(l);

            StorageTarget storage = stage.getStorageTarget();

            if (storage != null) {
                // The storage box is enlarged by the note width minus 6, and its name is truncated
                // to twice the note width minus 4.
                AsciiStorageBox t = addStorage(storage, l.getWidth() - 6, l.getWidth() * 2);

                if (l.getWidth() < t.getWidth()) {
                    l.setWidth(t.getWidth());
                }

                // Centres the storage under the note, one row below it, e.g. note width 20 and
                // storage width 14 give an indent of 3.
                t.setOffsetX(l.getOffsetX() + (l.getWidth() - t.getWidth()) / 2);
                t.setOffsetY(l.getBottom() + 1);

                storages.add(t);

                long bytes = storage.getEstimatedBytes();
                long count = storage.getIoOperations();
                AsciiArrow arrow;

                if (stage.isRandomAccess()) {
                    // Zigzag path: down one row from the note's middle column, across to the
                    // storage's third column, then down into the storage.
                    arrow = addArrow(
                            new Extent(l.getOffsetX() + l.getWidth() / 2, l.getBottom() - 1),
                            new Extent(l.getOffsetX() + l.getWidth() / 2, l.getBottom()),
                            new Extent(t.getOffsetX() + 2, l.getBottom()),
                            new Extent(t.getOffsetX() + 2, t.getOffsetY() + 1));

                    arrow.setNote(new Note("Random I/O operation", String.format("The zigzag arrow indicates that the target %s is accessed in random order", storage.getType().toLowerCase())));

                    // The size label appears only when both the operation count and the byte
                    // estimate are known.
                    if (count >= 0) {
                        Note note = new Note("I/O operation count", String.format("%d I/O operation(s)%s", count, bytes >= 0? String.format(", estimated %d byte(s)", bytes) : ""));

                        if (bytes >= 0) {
                            AsciiTextLabel label = addLabel(TextUtils.formatSize(bytes));
                            label.setOffsetY(l.getBottom());
                            label.setOffsetX(l.getOffsetX() + l.getWidth() / 2 + 2);
                            label.setNote(note);

                            textLabels.add(label);
                        }
                    }

                } else {
                    // L-shaped path: down from the note at the storage's third column, then right
                    // along the storage's second row to four columns short of its right edge.
                    arrow = addArrow(new Extent(t.getOffsetX() + 2, l.getBottom() - 1),
                            new Extent(t.getOffsetX() + 2, t.getOffsetY() + 1),
                            new Extent(t.getRight() - 4, t.getOffsetY() + 1));

                    arrow.setNote(new Note("Sequential I/O operation", String.format("The L-shaped arrow indicates that the target %s is accessed sequentially", storage.getType().toLowerCase())));

                    if (count >= 0) {
                        Note note = new Note("I/O operation count", String.format("%d I/O operation(s)%s", count, bytes >= 0? String.format(", estimated %d byte(s)", bytes) : ""));

                        if (bytes >= 0) {
                            AsciiTextLabel label = addLabel(TextUtils.formatSize(bytes));
                            label.setOffsetY(l.getBottom());
                            label.setOffsetX(t.getOffsetX() + 4);
                            label.setNote(note);

                            textLabels.add(label);
                        }
                    }
                }

                arrows.add(arrow);

                // The stage advances the cursor by its full width, and its height runs from the
                // note's top to the storage's bottom.
                width += Math.max(l.getWidth(), t.getWidth());
                mainHeight = Math.max(mainHeight, t.getBottom() - l.getOffsetY());

            } else {
                width += l.getWidth();
                mainHeight = Math.max(mainHeight, l.getHeight());
            }

            first = false;
        }

        for (int i = 0; i < children.size(); ++i) {
            Box c = (Box) children.get(i);
            AsciiPipeline cl = addStageBox(c);
            cl.setOffsetX(width + childLeft);

            // Children stack downward with one blank row between them, e.g. heights 5 and 3 put
            // the second child at row 6 and leave childHeight at 9.
            if (i == 0) {
                cl.setOffsetY(childHeight);
                childHeight = cl.getHeight();
            } else {
                cl.setOffsetY(childHeight + 1);
                childHeight += cl.getHeight() + 1;
            }

            maxChildWidth = Math.max(maxChildWidth, cl.getWidth());

            controlBoxes.add(cl);

            AsciiArrow arrow;

            if (i == 0) {
                arrow = addArrow(
                        new Extent(width + childLeft, 1),
                        new Extent(width - 2, 1));
            } else {
                // Later children route left from their second row to a leg column 4*i+1 left of
                // the child column, up to row 1+i, then left into the last stage, e.g. width 40
                // with three children puts the legs for i=1 and i=2 at columns 49 and 45, ending
                // on rows 2 and 3.
                arrow = addArrow(
                        new Extent(width + childLeft, cl.getOffsetY() + 1),
                        new Extent(width + childLeft - 4 * i - 1, cl.getOffsetY() + 1),
                        new Extent(width + childLeft - 4 * i - 1, 1 + i),
                        new Extent(width - 2, 1 + i));
            }

            rootArrows.add(arrow);
            arrow.setNote(new Note("Next stage", "This arrow indicates transfer of the documents to the next stage"));

            long count = c.getCount();

            if (count >= 0) {
                AsciiCountLabel l = addCountLabel(count);
                // The count label ends at the child's left column and sits two rows above the
                // arrow's bottom.
                l.setOffsetX(width + childLeft - l.getWidth());
                l.setOffsetY(arrow.getBottom() - 2);
                l.setNote(new Note("Document count", String.format("%d document(s)", count)));

                labels.add(l);
            }
        }

        // Width covers the stages, the arrow gap and the widest child; height is the taller of the
        // stage row and the child stack.
        setWidth(width + childLeft + maxChildWidth);
        setHeight(Math.max(mainHeight, childHeight));

        // Elements are handed to register in this fixed group order, notes and child pipelines
        // first and count labels last.
        notes.forEach(this::register);
        controlBoxes.forEach(this::register);
        storages.forEach(this::register);
        arrows.forEach(this::register);
        rootArrows.forEach(this::register);
        textLabels.forEach(this::register);
        labels.forEach(this::register);
    }

    @Override
    protected boolean isCellSet(Canvas textCanvas, int x, int y) {
        // The pipeline occupies no cells of its own, so hit tests never land on it.
        return false;
    }

    @Override
    public void draw(Canvas c) {
        // intentionally empty
    }
}
