package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.SortStep;

/**
 * Stage that sorts its input (SORT).
 */
public class SortPlan extends PlanNode {

    public SortPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // One sort step. As the stage's first step, it is fed by the input stages.
        return List.of(new SortStep(this));
    }

}
