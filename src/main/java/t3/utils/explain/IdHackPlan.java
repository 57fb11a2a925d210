package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.steps.IdHackStep;

/**
 * Stage that finds one document by its _id (IDHACK, and the express stages of newer servers).
 */
public class IdHackPlan extends PlanNode {

    public IdHackPlan(PlanContext context, Document document) {
        super(context, document);
    }

    @Override
    public List<StageModel> getSteps() {
        return List.of(new IdHackStep(this));
    }

    /** The collection name. */
    @Override
    public String getDisplayName() {
        // The part of the context's namespace after its first dot, or the whole namespace when it
        // has no dot.
        return getContext().getCollectionName();
    }

    /** Documents read from the collection. */
    public long getDetails() {
        // Same figure as getDocsExamined, -1 without statistics.
        return getDocsExamined();
    }

}
