package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.plan.IndexScanPlan;
import t3.utils.explain.steps.IndexScanStep;

/**
 * The index scan node as the parser makes it (the type the index scan step takes): one index
 * scan step.
 */
public class IxScanPlan extends IndexScanPlan {

    public IxScanPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        return List.of(new IndexScanStep(this));
    }
}
