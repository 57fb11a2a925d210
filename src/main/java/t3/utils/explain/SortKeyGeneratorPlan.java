/*
 * Plan node for a sort key generator stage, shown as exactly one SortKeyGeneratorStep over this
 * node.
 */
package t3.utils.explain;

import java.util.List;

import org.bson.Document;

import t3.utils.explain.PlanContext;
import t3.utils.explain.PlanNode;
import t3.utils.explain.steps.SortKeyGeneratorStep;

public class SortKeyGeneratorPlan extends PlanNode {

    public SortKeyGeneratorPlan(PlanContext context, Document document) {
        super(context, document);
    }

    /**
     * A new step and immutable one-element list are created on every call.
     */
    @Override
    public List getSteps() {
        return List.of(new SortKeyGeneratorStep(this));
    }

}
