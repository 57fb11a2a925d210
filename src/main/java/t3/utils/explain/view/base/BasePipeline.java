package t3.utils.explain.view.base;

import t3.utils.explain.Box;
import t3.utils.explain2.Area;

/**
 * Lays out one plan stage ({@link Box}): its steps, their storages and the stages that feed it.
 */
public abstract class BasePipeline extends BaseElement {

    /**
     * Subclasses create their content in layout, not in the constructor.
     */
    protected BasePipeline(Area parent) {
        super(parent);
    }

    /** Creates and places the elements for the stage and its inputs. */
    public abstract void layout(Box box);
}
