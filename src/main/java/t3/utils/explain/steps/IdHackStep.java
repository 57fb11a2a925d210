/*
 * Step for an ID hack stage backed by an IdHackPlan. It counts as a fetch, and its IO target is a
 * collection built from the plan's name, count and details.
 */
package t3.utils.explain.steps;

import t3.utils.explain.Box;
import t3.utils.explain.IOTarget;
import t3.utils.explain.StageModel;
import t3.utils.explain.IdHackPlan;
import t3.utils.iotarget.CollectionIOTarget;

public class IdHackStep extends StageModel {

    public IdHackStep(IdHackPlan model) {
        super(model);
    }

    /**
     * The cast holds because the constructor accepts only an IdHackPlan.
     */
    public IdHackPlan idHackPlan() {
        return (IdHackPlan) super.getBox();
    }

    /**
     * The count is not overridden here and comes from StageModel, even though the plan's count
     * feeds this target.
     */
    @Override
    public IOTarget getIoTarget() {
        IdHackPlan plan = idHackPlan();
        return new CollectionIOTarget(
            plan.getDisplayName(),
            plan.getCount(),
            plan.getDetails()
        );
    }

    @Override
    public boolean isFetch() {
        return true;
    }

    @Override
    public String getTitle() {
        return "ID hack";
    }

    @Override
    protected String getResourcePath() {
        return "t3/explain/info/steps/IDHackStageStep.md";
    }

    @Override
    public Box getBox() {
        return idHackPlan();
    }

}
