/*
 * Builds the view for one plan stage. setStage stacks an icon, one caption per title line and,
 * when a duration is available, a duration label, then registers the stage's input. Vertical
 * offsets build up top-down as children are added. The duration label is pinned to the
 * bottom-right corner each time width or height changes. iconPathFor maps the stage type, and for
 * scans the scan direction, to an icon resource path.
 */
package t3.utils.explain.view.diagram.nodes;

import org.eclipse.swt.graphics.GC;

import t3.utils.explain.StageModel;
import t3.utils.explain.CollectionScanPlan;
import t3.utils.explain.plan.IndexScanPlan;
import t3.utils.explain.steps.AggregationOperatorStep;
import t3.utils.explain.steps.CollectionScanStep;
import t3.utils.explain.steps.CountScanStep;
import t3.utils.explain.steps.EofStep;
import t3.utils.explain.steps.IdHackStep;
import t3.utils.explain.steps.FetchStep;
import t3.utils.explain.steps.FilterStep;
import t3.utils.explain.steps.IndexScanStep;
import t3.utils.explain.steps.LimitStep;
import t3.utils.explain.steps.GeoNear2DStep;
import t3.utils.explain.steps.ShardMergeSortStep;
import t3.utils.explain.steps.MergeStep;
import t3.utils.explain.steps.MultiIteratorStep;
import t3.utils.explain.steps.OrStep;
import t3.utils.explain.steps.ProjectionAltStep;
import t3.utils.explain.steps.ProjectionStep;
import t3.utils.explain.steps.ShardMergeStep;
import t3.utils.explain.steps.ShardingFilterStep;
import t3.utils.explain.steps.SimpleProjectionStep;
import t3.utils.explain.steps.SingleShardStep;
import t3.utils.explain.steps.SkipStep;
import t3.utils.explain.steps.SortBufferStep;
import t3.utils.explain.steps.SortKeyGeneratorStep;
import t3.utils.explain.steps.SortStep;
import t3.utils.explain.steps.SubplanStep;
import t3.utils.explain.steps.TextMatchStep;
import t3.utils.explain.steps.TextStep;
import t3.utils.explain.steps.UnavailableStep;
import t3.utils.explain.steps.UnknownStep;
import t3.utils.explain.steps.UnsupportedStep;
import t3.utils.explain2.Area;
import t3.utils.explain2.Canvas;
import t3.utils.explain2.Note;
import t3.utils.explain.view.base.BaseStepNode;
import t3.utils.explain.view.base.FramedNode;
import t3.utils.explain.view.diagram.PlanVisitor;

/**
 * Draws plan node.
 *
 * Consists of an icon, the title lines below it and an optional duration label.
 */
public class PlanNodeView extends BaseStepNode implements FramedNode {
    /**
     * Top child at offset 0; its bottom is where the captions start.
     */
    private IconLabel  iconLabel;
    /**
     * Null unless a duration label was added; getIndent and layoutDuration both check this.
     */
    private ShadedTextLabel  durationLabel = null;

    public PlanNodeView(Area parent) {
        super(parent);
    }

    @Override
    public void paint(GC gc)
    {
        paintNode(gc);
    }

    /**
     * Doesn't do any layouts but adds children (icon, text, duration, input).
     * Duration position is set in setWidth and setHeight.
     * @param p stage to show
     */
    @Override
    public void setStage(StageModel p) {
        // Stored first; the steps below read the stage through getStage().
        super.setStage(p);
        iconLabel = addSection(iconPathFor(getStage()));
        iconLabel.setOffsetY(0);

        // "a\nb" gives two captions; an empty title still gives one empty caption, and trailing
        // newlines are dropped by split.
        String[] lines = getStage().getTitle().split("\n");
        // Running offset: with an icon 16 high and captions 14 high, captions go at 16 and 30 and
        // y ends at 44.
        int y = iconLabel.getBottom();

        for (int i=0; i < lines.length; i++) {
            PlainTextLabel tk = addCaption(lines[i]);
            tk.setOffsetY(y);
            y += tk.getHeight();
        }

        // Optional duration, only for default stages that report one.
        if (getStage().isDefault()) {
            long value = getStage().getDurationMillis();

            // A negative value adds no label and leaves durationLabel null; zero still gets a
            // label.
            if (value >= 0) {
                durationLabel = addPadding(value);
                // Provisional; layoutDuration below replaces this Y, and does so again on every
                // setHeight.
                durationLabel.setOffsetY(y + getCharWidth()/2);
                durationLabel.setNote(new Note("Stage duration",
                String.format("This stage added %d millisecond(s) to query running time", value)));
            }
        }
        advance(0);
        layoutDuration();
        // Input is registered after all labels are placed.
        addInput(p.getInput());
    }

    @Override
    public void setWidth(int value) {
        // Content is laid out again and the duration kept at the right edge.
        super.setWidth(value);
        layoutContent();
        layoutDuration();
    }

    @Override
    public void setHeight(int value) {
        // Only the duration depends on height, so nothing else is relaid.
        super.setHeight(value);
        layoutDuration();
    }

    @Override
    public int getIndent() {
        // With a duration label the indent is half a character width, e.g. 4 for width 8.
        return durationLabel == null ? FramedNode.super.getIndent()
                : getCharWidth()/2; // Hardcoded!
    }

    /**
     * One character width from the right and half one from the bottom: width 200, label 40 wide,
     * char width 8 give X 152; height 100, label 14 high give Y 82.
     */
    private void layoutDuration() {
        if (durationLabel != null) {
            durationLabel.setOffsetX(getWidth() - durationLabel.getWidth() - getCharWidth());
            durationLabel.setOffsetY(getHeight() - durationLabel.getHeight() - getCharWidth()/2);
        }
    }

    @Override
    public void paint(Canvas canvas) {
        // A canvas that is not a PlanVisitor throws ClassCastException.
        accept((PlanVisitor)canvas);
    }

    /**
     * The first matching instanceof check wins. So if one listed step type extends another, the
     * subtype must be tested earlier to get its own icon.
     */
    private static String iconPathFor(StageModel p)
    {
        if (p instanceof AggregationOperatorStep) return "t3/explain/icons/cog_arrow_left.png";

        if (p instanceof CollectionScanStep) {
            // Casts the plan, so a collection scan whose plan is of another type throws
            // ClassCastException; forward scans get the down arrow.
            boolean forward = ((CollectionScanPlan)p.getPlan()).isForward();
            return forward ? "t3/explain/icons/table_arrow_down.png" : "t3/explain/icons/table_arrow_up.png";
        }

        if (p instanceof CountScanStep) return "t3/explain/icons/count_scan.png";
        if (p instanceof EofStep) return "t3/explain/icons/eof.png";
        if (p instanceof FetchStep) return "t3/explain/icons/table_lookup.png";
        if (p instanceof FilterStep) return "t3/explain/icons/filter.png";
        if (p instanceof GeoNear2DStep) return "t3/explain/icons/map.png";
        if (p instanceof IdHackStep) return "t3/explain/icons/id_hack.png";

        if (p instanceof IndexScanStep) {
            // Ascending index scans get the A–Z icon, descending ones the Z–A icon.
            boolean ascending = ((IndexScanPlan)p.getPlan()).isAscending();
            return ascending ? "t3/explain/icons/index_scan_az.png" : "t3/explain/icons/index_scan_za.png";
        }

        if (p instanceof LimitStep) return "t3/explain/icons/formatting_top_items.png";
        if (p instanceof MultiIteratorStep) return "t3/explain/icons/multi_iterator.png";
        if (p instanceof OrStep) return "t3/explain/icons/or.png";
        if (p instanceof SimpleProjectionStep) return "t3/explain/icons/projection.png";
        if (p instanceof ProjectionAltStep) return "t3/explain/icons/projection.png";
        if (p instanceof ProjectionStep) return "t3/explain/icons/projection.png";
        if (p instanceof SingleShardStep) return "t3/explain/icons/arrow_left.png";
        if (p instanceof ShardingFilterStep) return "t3/explain/icons/filter_key.png";
        if (p instanceof ShardMergeStep) return "t3/explain/icons/merge.png";
        if (p instanceof ShardMergeSortStep) return "t3/explain/icons/sort_merge.png";
        if (p instanceof SkipStep) return "t3/explain/icons/formatting_bottom_items.png";
        if (p instanceof SortBufferStep) return "t3/explain/icons/sort_buffer.png";
        if (p instanceof SortStep) return "t3/explain/icons/sort_asc_az.png";
        if (p instanceof SortKeyGeneratorStep) return "t3/explain/icons/sort_key_generator.png";
        if (p instanceof MergeStep) return "t3/explain/icons/merge.png";
        if (p instanceof SubplanStep) return "t3/explain/icons/subplan.png";
        if (p instanceof TextStep) return "t3/explain/icons/text.png";
        if (p instanceof TextMatchStep) return "t3/explain/icons/text_match.png";
        if (p instanceof UnknownStep) return "t3/explain/icons/cog.png";
        if (p instanceof UnsupportedStep) return "t3/explain/icons/cancel.png";
        if (p instanceof UnavailableStep) return "t3/explain/icons/warning.png";

        // Any stage type not listed makes setStage fail here, so a new step type needs its own
        // line above.
        throw new IllegalArgumentException(String.format("no icon for %s", p.getClass().getSimpleName()));
    }
}
