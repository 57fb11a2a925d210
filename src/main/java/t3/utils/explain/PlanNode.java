package t3.utils.explain;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.AggregationOperatorStep;
import t3.utils.explain.steps.CountScanStep;
import t3.utils.explain.steps.EofStep;
import t3.utils.explain.steps.FilterStep;
import t3.utils.explain.steps.LimitStep;
import t3.utils.explain.steps.MultiIteratorStep;
import t3.utils.explain.steps.OrStep;
import t3.utils.explain.steps.ProjectionAltStep;
import t3.utils.explain.steps.ProjectionStep;
import t3.utils.explain.steps.SortBufferStep;
import t3.utils.explain.steps.SubplanStep;
import t3.utils.explain.steps.TextMatchStep;
import t3.utils.explain.steps.TextStep;
import t3.utils.explain.steps.UnknownStep;

/**
 * A plan stage read from the server's explain output. Stage kinds without a class of their own
 * choose their step here by stage name.
 */
public class PlanNode extends Box {
    private final PlanContext context;

    public PlanNode(PlanContext context, Document document) {
        super(document);
        this.context = context;
    }

    public PlanContext getContext() {
        return context;
    }

    @Override
    public List<StageModel> getSteps() {
        String name = getName();
        // Aggregation stages are named by their operator, for example "$group", and all share one
        // step kind with that name.
        if (name.startsWith("$")) {
            return List.of(new AggregationOperatorStep(name, this));
        }
        switch (name) {
            case "LIMIT":
                return List.of(new LimitStep(this));
            case "EOF":
                return List.of(new EofStep(this));
            case "COUNT_SCAN":
                return List.of(new CountScanStep(this));
            case "TEXT":
                return List.of(new TextStep(this));
            case "TEXT_MATCH":
                return List.of(new TextMatchStep(this));
            case "TEXT_OR":
                return List.of(new OrStep(this));
            case "SUBPLAN":
                return List.of(new SubplanStep(this));
            case "MULTI_ITERATOR":
                return List.of(new MultiIteratorStep(this));
            case "PROJECTION":
            case "PROJECTION_DEFAULT":
                // PROJECTION and PROJECTION_DEFAULT share a step. PROJECTION_SIMPLE gets its own
                // node in PlanContext.
                return List.of(new ProjectionStep(this));
            case "PROJECTION_COVERED":
                return List.of(new ProjectionAltStep(this));
            case "ENSURE_SORTED":
                return List.of(new SortBufferStep(this));
            default:
                // Unknown names still get one step, so every node has something to draw.
                return List.of(new UnknownStep(this));
        }
    }

    /**
     * The step list with a filter step after the main one when the stage filters documents.
     */
    protected List<StageModel> withFilter(StageModel main) {
        // Returns a mutable list, unlike the List.of results of getSteps.
        List<StageModel> steps = new ArrayList<>();
        steps.add(main);
        // Only a filter held as a document adds the step. A missing filter, or one of another
        // type, leaves the main step alone.
        if (getDocument().get("filter") instanceof Document) {
            steps.add(new FilterStep(this));
        }
        return steps;
    }

    /** Documents examined by the stage, or -1 when unknown. */
    public long getDocsExamined() {
        return getLong("docsExamined");
    }

    /** Index keys examined by the stage, or -1 when unknown. */
    public long getKeysExamined() {
        return getLong("keysExamined");
    }
}
