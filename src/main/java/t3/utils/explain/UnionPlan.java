/*
 * Plan node for a union stage; it shows as an OrStep, titled as a union with deduplication.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;
import t3.utils.explain.steps.OrStep;

public class UnionPlan extends PlanNode {

    public UnionPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * Each call returns a new one-element list.
     */
    @Override
    public List getSteps() {
        return List.of(new OrStep(this));
    }

}
