package t3.utils.explain.plans;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;
import t3.utils.explain.StageModel;
import t3.utils.explain.steps.FetchStep;

/**
 * Stage that reads the documents whose record ids its input found (FETCH): a fetch step, then a
 * filter step when it filters.
 */
public class FetchPlan extends PlanNode {

    public FetchPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        // The fetch step comes first, so the filter step, when present, takes it as its input.
        return withFilter(new FetchStep(this));
    }

    /** The collection name. */
    @Override
    public String getDisplayName() {
        // Shows the context's collection, not a name from the explain document.
        return getContext().getCollectionName();
    }

    /** Documents read from the collection. */
    public long getDetails() {
        return getDocsExamined();
    }
}
