package t3.utils.explain.view.base;

import t3.utils.explain.StageModel;
import t3.utils.explain2.Area;

/**
 * The node of one plan step.
 */
public abstract class BaseStepNode extends BaseNode {
    private StageModel stage;

    protected BaseStepNode(Area parent) {
        super(parent);
    }

    public StageModel getStage() {
        return stage;
    }

    public void setStage(StageModel stage) {
        this.stage = stage;
    }
}
