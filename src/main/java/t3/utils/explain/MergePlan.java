package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.MergeStep;

/**
 * Stage that merges sorted inputs into one sorted stream (SORT_MERGE).
 */
public class MergePlan extends PlanNode {

    public MergePlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // PlanContext builds this node for SORT_MERGE stages. It always has one merge step.
        return List.of(new MergeStep(this));
    }

}
