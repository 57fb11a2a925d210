package t3.utils.explain.plans;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.StageModel;
import t3.utils.explain.steps.CollectionScanStep;

/**
 * The collection scan node as the parser makes it: a scan step, then a filter step when the
 * scan filters.
 */
public class CollectionScanPlan extends t3.utils.explain.CollectionScanPlan {

    public CollectionScanPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // The scan step comes first, so the filter step, when present, takes it as its input.
        return withFilter(new CollectionScanStep(this));
    }
}
